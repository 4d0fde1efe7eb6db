/*
 * Feeds CityModel entries to a Spinner. The closed field and the dropdown rows are both drawn with
 * one spinner_item layout that shows m_city_name.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.CityModel

class CItySpinnerAdapter(
    context: Context,
    private val list: ArrayList<CityModel>
) :
    ArrayAdapter<CityModel>(context, 0, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    /**
     * Reuses convertView when the spinner passes one and only rewrites its text, so rows are not
     * re-inflated. The position must lie within list.
     */
    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false)
        view.findViewById<TextView>(R.id.spinnerItemText).text = list[position].m_city_name
        return view
    }
}
