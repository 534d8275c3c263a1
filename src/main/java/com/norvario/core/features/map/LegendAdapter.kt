/*
 * Binds each of the map's pin types to a legend row that shows the type's name and marker bitmap.
 * The data set, layout id and RecyclerView go straight to BaseAdapter.
 */
package com.norvario.core.features.map

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.OCVMap
import java.util.Vector

class LegendAdapter internal constructor(
    private val owner: LegendClickListener,
    private val recyclerView: RecyclerView,
    context: Context,
    adapterView: RecyclerView,
    dataSet: Vector<OCVMap.PinType>,
    layoutId: Int
) : BaseAdapter<MapViewFragment2.LegendViewHolder, OCVMap.PinType>(context, adapterView, dataSet, layoutId) {

    /**
     * LegendViewHolder is an inner class of the fragment, so it needs a fragment instance, which
     * the adapter reaches through the listener that created it.
     */
    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapViewFragment2.LegendViewHolder {
        return owner.fragment.LegendViewHolder(getView(parent))
    }

    override fun onBind(holder: MapViewFragment2.LegendViewHolder, item: OCVMap.PinType, position: Int) {
        val name: TextView = holder.name
        val marker: ImageView = holder.icon
        name.text = item.name
        // The marker bitmap is built from the pin type together with the fragment's resources.
        marker.setImageBitmap(
            OCVMap.PinType.getMarker(item, owner.fragment.resources)
        )
    }
}
