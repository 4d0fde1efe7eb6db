/*
 * Supplies the pages of an image slider. Each position loads one URL string from the list into a
 * ShapeableImageView with Glide, center-cropped and with rounded corners. The isBanner flag picks
 * which layout each page inflates, and both layouts must contain list_item_image.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.jalnemex.toyopay.R
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(imageUrl: ArrayList<String>,var isBanner: Boolean = false,
    var context: Context? = null
) :
    SliderViewAdapter<SliderAdapter.SliderViewHolder>() {

    /**
     * Holds the constructor's list itself rather than a copy, so getCount and onBindViewHolder
     * both see later changes to that list.
     */
    var sliderList : ArrayList<String>

    init {
        sliderList = imageUrl
    }

    override fun getCount(): Int {
        return sliderList.size
    }

    class SliderViewHolder(itemView: View?) : SliderViewAdapter.ViewHolder(itemView) {
        /**
         * Needs a non-null view whose layout has list_item_image, or this throws.
         */
        var imageView: ShapeableImageView = itemView!!.findViewById(R.id.list_item_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderViewHolder {
        var view :View
        // isBanner is read each time a page is created, so changing it affects only pages inflated
        // afterwards.
        if (isBanner){
            view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.banner, null)
        }else{
            view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.multi_image, null)
        }

        return SliderViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: SliderViewHolder?, position: Int) {
        // A null holder is skipped and nothing is loaded.
        if (viewHolder != null) {
            var requestOptions = RequestOptions()
            // Transforms run in order: crop to the view's bounds first, then round the corners
            // with a 16 pixel radius.
            requestOptions = requestOptions.transforms(CenterCrop(), RoundedCorners(16))
            // Images are always loaded over https
            Glide.with(viewHolder.imageView.context)
                .load(sliderList.get(position).toUri().buildUpon().scheme("https").build())
                .apply(requestOptions)
                .into(viewHolder.imageView)
        }
    }

}
