package com.norvario.core.features.map

import android.view.View

/**
 * What the search dialog's listeners work on: the map screen and the button that opens the dialog.
 */
interface FilterPanelBinder {
    val fragment: MapViewFragment2
    val searchbutton: View
}
