// Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the auto image slider library's page adapter).
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {

    abstract class ViewHolder(val itemView: View?)

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH?, position: Int)
}
