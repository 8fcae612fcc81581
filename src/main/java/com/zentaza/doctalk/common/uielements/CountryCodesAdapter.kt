/*
 * Shortens the closed spinner's text to the dialling code by matching it out of the full entry.
 * getDropDownView is left as inherited, so the open list still shows each entry whole.
 */
package com.zentaza.doctalk.common.uielements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Spinner adapter for entries such as "India (+91)": the drop-down lists the whole entry, while
 * the closed spinner shows only the dialling code ("+91").
 */
class CountryCodesAdapter(context: Context, items: ArrayList<String>)
    : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // A null item is matched as an empty string. It finds no code, and the view keeps its text
        // as is.
        val matcher = countryCodePattern.matcher(getItem(position) ?: "")
        // find takes the first "+digits" run, so "India (+91)" gives "+91". An entry with no plus
        // sign is shown whole.
        if (matcher.find()) {
            (view as TextView).text = matcher.group()
        }
        return view
    }

    companion object {
        /** The dialling code inside an entry, e.g. "+91". */
        val countryCodePattern: Pattern = Pattern.compile("(\\+[0-9]+)")
    }
}
