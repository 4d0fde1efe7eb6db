// Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the auto image slider library's page adapter).
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {

    abstract class ViewHolder(val itemView: View?)

    private var dataSetListener: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH?, position: Int)

    /** Tells the SliderView showing this adapter that its pages changed. */
    fun notifyDataSetChanged() {
        dataSetListener?.invoke()
    }

    internal fun setDataSetListener(listener: (() -> Unit)?) {
        dataSetListener = listener
    }

    /** Creates the holder for one page, binds it and returns its view. */
    internal fun createPage(parent: ViewGroup, position: Int): View? {
        val holder = onCreateViewHolder(parent)
        onBindViewHolder(holder, position)
        return holder.itemView
    }
}
