/*
 * Closes the shared dialog when the cancel button of the latitude/longitude pin dialog is tapped,
 * without adding a pin.
 */
package com.norvario.core.features.map

import android.view.View
import com.norvario.core.dialog.OCVDialog

internal object CancelLatLngListener : View.OnClickListener {
    override fun onClick(v: View?) {
        OCVDialog.dismiss()
    }
}
