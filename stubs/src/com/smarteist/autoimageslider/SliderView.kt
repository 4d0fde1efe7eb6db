// Stand-in for com.smarteist.autoimageslider.SliderView (the auto image slider library's view).
package com.smarteist.autoimageslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/** Shows one page of its adapter at a time; with auto cycle on, moves on every scrollTimeInSec seconds. */
class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val AUTO_CYCLE_DIRECTION_RIGHT = 0
        const val AUTO_CYCLE_DIRECTION_LEFT = 1
    }

    var autoCycleDirection: Int = AUTO_CYCLE_DIRECTION_RIGHT
    var scrollTimeInSec: Int = 2
    var isAutoCycle: Boolean = false
        set(value) {
            field = value
            if (!value) stopAutoCycle()
        }

    var currentPagePosition: Int = 0
        private set

    private var adapter: SliderViewAdapter<*>? = null
    private val handler = Handler(Looper.getMainLooper())
    private var cycleWanted = false

    private val cycleTask = object : Runnable {
        override fun run() {
            if (!cycleWanted || !isAutoCycle) return
            if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) showPreviousPage() else showNextPage()
            handler.postDelayed(this, delayMillis())
        }
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter?.setDataSetListener(null)
        this.adapter = adapter
        adapter.setDataSetListener { showPage(currentPagePosition) }
        currentPagePosition = 0
        showPage(0)
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>, autoCycle: Boolean) {
        isAutoCycle = autoCycle
        setSliderAdapter(adapter)
    }

    fun startAutoCycle() {
        if (!isAutoCycle) return
        cycleWanted = true
        handler.removeCallbacks(cycleTask)
        if (isAttachedToWindow) handler.postDelayed(cycleTask, delayMillis())
    }

    fun stopAutoCycle() {
        cycleWanted = false
        handler.removeCallbacks(cycleTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cycleWanted && isAutoCycle) {
            handler.removeCallbacks(cycleTask)
            handler.postDelayed(cycleTask, delayMillis())
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(cycleTask)
        super.onDetachedFromWindow()
    }

    private fun delayMillis(): Long = scrollTimeInSec.coerceAtLeast(1) * 1000L

    private fun showNextPage() {
        val count = adapter?.getCount() ?: 0
        if (count > 0) showPage((currentPagePosition + 1) % count)
    }

    private fun showPreviousPage() {
        val count = adapter?.getCount() ?: 0
        if (count > 0) showPage((currentPagePosition - 1 + count) % count)
    }

    private fun showPage(position: Int) {
        removeAllViews()
        val adapter = adapter ?: return
        val count = adapter.getCount()
        if (count <= 0) {
            currentPagePosition = 0
            return
        }
        currentPagePosition = position.coerceIn(0, count - 1)
        val page = adapter.createPage(this, currentPagePosition) ?: return
        (page.parent as? ViewGroup)?.removeView(page)
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
