/*
 * Rebuilds the city spinner from the map's secondary filters, then shows or hides the city row
 * depending on whether any primary filter is checked. SearchDialogClickListener passes it to the
 * spinner factory as its listener.
 */
package com.norvario.core.features.map

import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatSpinner
import com.norvario.core.R
import com.norvario.core.models.MapFilterSpinnerFactory
import com.norvario.core.transactions.Delegate

internal class CitySpinnerDelegate(
    private val owner: SearchDialogClickListener,
    private val citySelector: AppCompatSpinner,
    private val holder: ScrollView
) : Delegate {

    override fun execute() {
        citySelector.adapter = MapFilterSpinnerFactory(owner.fragment.mAct)
            .setLayoutId(R.layout.check_spinner_item)
            .setFilters(owner.fragment.ocvMap.getSecondaryFilters())
            .generateFilter()
        // Stays false when the filter list is empty or nothing is checked, which hides the city
        // container. A single checked filter is enough to show it.
        var tempVisible = false
        for (filt in owner.fragment.ocvMap.filters) {
            if (filt.checked) {
                tempVisible = true
            }
        }
        holder.findViewById<RelativeLayout>(R.id.map_search_city_container).visibility =
            if (tempVisible) View.VISIBLE else View.GONE
    }
}
