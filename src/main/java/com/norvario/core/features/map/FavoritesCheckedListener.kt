/*
 * Mirrors the favorites checkbox into the map model's searchFavorites flag on each toggle.
 */
package com.norvario.core.features.map

import android.widget.CompoundButton

class FavoritesCheckedListener(private val panel: FilterPanelBinder) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        panel.fragment.ocvMap.searchFavorites = isChecked
    }
}
