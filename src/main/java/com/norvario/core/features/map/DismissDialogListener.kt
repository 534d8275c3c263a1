/*
 * Stateless click listener that closes the dialog shown through OCVDialog, whichever view was
 * clicked.
 */
package com.norvario.core.features.map

import android.view.View
import com.norvario.core.dialog.OCVDialog

internal object DismissDialogListener : View.OnClickListener {

    override fun onClick(v: View?) {
        OCVDialog.dismiss()
    }
}
