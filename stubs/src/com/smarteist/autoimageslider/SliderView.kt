// Stand-in for com.smarteist.autoimageslider.SliderView (the auto image slider library's view).
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Shows one page of its adapter at a time; with auto cycle on, moves on every scrollTimeInSec seconds. */
class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * autoCycleDirection is stored but never read here: the cycle always steps forward and wraps
     * from the last page to 0, whereas the library's view also honours other cycle directions.
     */
    var autoCycleDirection: Int = 0
    var scrollTimeInSec: Int = 2
    var isAutoCycle: Boolean = false

    private var currentPagePosition: Int = 0

    private var adapter: SliderViewAdapter<SliderViewAdapter.ViewHolder>? = null

    private val cycleTask = object : Runnable {
        override fun run() {
            val count = adapter?.getCount() ?: 0
            if (!isAutoCycle || count == 0) return
            showPage((currentPagePosition + 1) % count)
            postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        @Suppress("UNCHECKED_CAST")
        this.adapter = adapter as SliderViewAdapter<SliderViewAdapter.ViewHolder>
        showPage(0)
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>, autoCycle: Boolean) {
        isAutoCycle = autoCycle
        setSliderAdapter(adapter)
    }

    fun startAutoCycle() {
        removeCallbacks(cycleTask)
        postDelayed(cycleTask, scrollTimeInSec * 1000L)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(cycleTask)
        super.onDetachedFromWindow()
    }

    private fun showPage(position: Int) {
        removeAllViews()
        val adapter = adapter ?: return
        if (adapter.getCount() == 0) return
        currentPagePosition = position
        val holder = adapter.onCreateViewHolder(this)
        adapter.onBindViewHolder(holder, position)
        addView(holder.itemView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
