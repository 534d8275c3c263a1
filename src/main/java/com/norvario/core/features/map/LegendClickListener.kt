/*
 * On click, inflates the legend dialog layout and gives its RecyclerView a vertical linear layout.
 * It then builds a LegendAdapter over the map's pin types and shows the layout in an OCVDialog
 * titled Legend.
 */
package com.norvario.core.features.map

import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog

internal class LegendClickListener(val fragment: MapViewFragment2) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Inflated with a null parent because the layout only gets a parent once the dialog takes
        // it.
        val dialogLayout = LayoutInflater.from(fragment.mAct)
            .inflate(R.layout.dialog_layout_map_legend, null, false) as ScrollView
        val recyclerView = dialogLayout.findViewById<RecyclerView>(R.id.dialog_map_legend_container)
        recyclerView.layoutManager = LinearLayoutManager(fragment.mAct)
        // The result is not kept. The same RecyclerView goes in both as the adapter's own field
        // and as BaseAdapter's adapterView.
        LegendAdapter(
                this,
                recyclerView,
                fragment.mAct,
                recyclerView,
                fragment.ocvMap.pinTypes,
                R.layout.map_legend_item
            )
        OCVDialog.createDialog(fragment.mAct, "Legend", dialogLayout)
    }
}
