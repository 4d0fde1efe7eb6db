/*
 * Shows each PincodeModel's m_pincode_value in a spinner_item row, both in the closed spinner and
 * in its drop-down. The same builder method serves both and reuses a recycled view when one is
 * given.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.PincodeModel

class PincodeSpinnerAdapter(
    context: Context,
    private val list: ArrayList<PincodeModel>
) :
    ArrayAdapter<PincodeModel>(context, 0, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflates a new row only when there is no recycled view, and sets the text in both cases.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false)
         view.findViewById<TextView>(R.id.spinnerItemText).text = list[position].m_pincode_value
        return view
    }
}
