/*
 * Copies each update of the search text into the map model's filter string.
 */
package com.norvario.core.features.map

import com.norvario.core.base.QuickTextWatcher

class SearchTextWatcher(private val panel: FilterPanelBinder) : QuickTextWatcher() {

    override fun onTextUpdated(s: String?) {
        panel.fragment.ocvMap.filter = s!!
    }
}
