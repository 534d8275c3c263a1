/*
 * Resets the map model's filter state (filter, pin type and tag checks, favorites flag and date
 * range), then rebuilds the map's clusters from the model's pins and closes the dialog, rather
 * than pressing the search button as the plain reset listener does.
 */
package com.norvario.core.features.map

import android.view.View
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

class ResetFiltersAndClusterClickListener(private val panel: FilterPanelBinder) : View.OnClickListener {
    override fun onClick(view: View?) {
        panel.fragment.ocvMap.filtering = false
        for (filter: OCVMap.Filter in panel.fragment.ocvMap.filters) {
            filter.checked = false
            for (sub: OCVMap.Filter in filter.filterSecondary) {
                sub.checked = false
            }
        }
        for (pin: OCVMap.PinType in panel.fragment.ocvMap.pinTypes) {
            pin.checked = false
        }
        for (tag: OCVMap.Tag in panel.fragment.ocvMap.tags) {
            tag.checked = false
        }
        panel.fragment.ocvMap.searchFavorites = false
        // Zero means no date bound, the value both date pickers test before limiting their range.
        panel.fragment.ocvMap.minDate = 0
        panel.fragment.ocvMap.maxDate = 0
        panel.fragment.setUpClusterer(panel.fragment.gMap, panel.fragment.ocvMap.pins)
        OCVDialog.dismiss()
    }
}
