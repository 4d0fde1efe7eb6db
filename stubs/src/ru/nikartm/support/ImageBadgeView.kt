// Stand-in for ru.nikartm.support.ImageBadgeView (the image badge view library).
package ru.nikartm.support

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image with a number drawn in a small filled circle at its top-right corner (none when 0). */
class ImageBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var badgeValue = 0

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.FILL
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    fun setBadgeValue(value: Int) {
        if (badgeValue == value) return
        badgeValue = value
        invalidate()
    }

    fun getBadgeValue(): Int = badgeValue

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (badgeValue == 0 || width == 0 || height == 0) return
        val text = if (badgeValue > 99) "99+" else badgeValue.toString()
        val radius = minOf(width, height) * 0.22f
        val cx = width - radius
        val cy = radius
        canvas.drawCircle(cx, cy, radius, circlePaint)
        textPaint.textSize = radius * (if (text.length > 2) 0.9f else 1.2f)
        // centre the text vertically on the circle
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, cx, baseline, textPaint)
    }
}
