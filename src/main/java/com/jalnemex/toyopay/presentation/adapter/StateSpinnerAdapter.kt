/*
 * Adapts a list of StateModel to a spinner, showing each item's m_state_name in the same
 * spinner_item row for both the closed spinner and its dropdown. Layout id 0 goes to ArrayAdapter
 * because the rows are inflated here instead.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.StateModel

class StateSpinnerAdapter (
    context: Context,
    private val stateList: ArrayList<StateModel>
) : ArrayAdapter<StateModel>(context, 0, stateList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    /**
     * Reuses convertView when one is given and inflates otherwise, with attachToRoot false so the
     * parent adds the row itself.
     */
    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false)!!
        }

        // The text is set on every call, because a reused view still holds the previous item's
        // name.
        val textView: TextView = view.findViewById(R.id.spinnerItemText)
        textView.text = stateList[position].m_state_name

        return view
    }
}
