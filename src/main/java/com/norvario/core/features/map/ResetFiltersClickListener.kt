/*
 * Resets the map model's filter state (filter, pin type and tag checks, favorites flag and date
 * range), closes the dialog, then presses the panel's search button so the search runs again with
 * the cleared state.
 */
package com.norvario.core.features.map

import android.view.View
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

class ResetFiltersClickListener(private val panel: FilterPanelBinder) : View.OnClickListener {
    override fun onClick(view: View?) {
        panel.fragment.ocvMap.filtering = false
        for (filter: OCVMap.Filter in panel.fragment.ocvMap.filters) {
            filter.checked = false
            // Secondary filters carry their own checked flag, so they are unchecked apart from
            // their parent.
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
        panel.fragment.ocvMap.minDate = 0
        panel.fragment.ocvMap.maxDate = 0
        OCVDialog.dismiss()
        panel.searchbutton.callOnClick()
    }
}
