/*
 * Shows a dialog where the user types a latitude and longitude, and drops a user pin there when
 * both are valid. The submit handler checks the text, adds the pin to the fragment's full and
 * filtered lists, and redraws the map through the clusterer. Cancel only dismisses the dialog. The
 * menu dialog that led here is dismissed just before this one is created.
 */
package com.norvario.core.features.map

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

internal class DropPinLatLngListener(private val outer: PlacePinClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        val layoutView = LayoutInflater.from(outer.fragment.mAct)
            .inflate(R.layout.dialog_drop_pin_latlng, null, false)
                as ScrollView
        val latSelector: EditText = layoutView.findViewById(R.id.drop_pin_lat_selector)
        val lonSelector: EditText = layoutView.findViewById(R.id.drop_pin_long_selector)
        val latlngContainer: LinearLayout = layoutView.findViewById(R.id.latlng_input_container)
        val submitLatlng: Button = layoutView.findViewById(R.id.drop_pin_latlng_drop)
        val cancelLatlng: Button = layoutView.findViewById(R.id.drop_pin_latlng_cancel)

        outer.fragment.mAct.updateBGToAppColor(cancelLatlng)
        outer.fragment.mAct.updateBGToAppColor(submitLatlng)
        outer.fragment.mAct.updateBGToAppColor(layoutView.findViewById(R.id.latlng_input_background))

        submitLatlng.setOnClickListener {
            // Only blank fields are caught here. Text that fails to parse becomes NaN below, and
            // NaN fails both range comparisons.
            if (latSelector.text.toString() == "" || lonSelector.text.toString() == "") {
                Toast.makeText(outer.fragment.context, "Fill in the latitude and/or longitude.", Toast.LENGTH_LONG).show()
            } else {
                val pin = OCVMap.Pin()
                pin.apply {
                    this.name = "User Pin"
                    this.latitude = latSelector.text.toString().toDoubleOrNull() ?: Double.NaN
                    this.longitude = lonSelector.text.toString().toDoubleOrNull() ?: Double.NaN
                    this.pinTypeName = "userGenerated"
                }

                // Inclusive bounds: 90.0 and -180.0 are accepted, while 90.5 or a value that is no
                // number, such as "-", shows a toast and leaves the dialog open with the typed
                // values intact.
                if (pin.latitude in (-90.0).rangeTo(90.0) &&
                    pin.longitude in (-180.0).rangeTo(180.0)) {

                    outer.fragment.markers.add(pin)
                    // With filteredPins null, only markers receives the pin.
                    outer.fragment.ocvMap.filteredPins?.add(pin)
                    latlngContainer.visibility = View.GONE
                    // Clearing removes every drawn marker, and setUpClusterer then redraws them
                    // all from one list, so the new pin shows up without being drawn on its own.
                    outer.fragment.gMap?.clear()

                    // If filtering is on but filteredPins is null, the full marker list is drawn.
                    if (outer.fragment.ocvMap.filtering && outer.fragment.ocvMap.filteredPins != null) {
                        outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.ocvMap.filteredPins!!)
                    } else {
                        outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.markers)
                    }
                    // The dialog closes only after a successful drop.
                    OCVDialog.dismiss()
                } else {
                    Toast.makeText(outer.fragment.context, "Latitude or Longitude out of bounds!", Toast.LENGTH_LONG).show()
                }
            }
        }

        cancelLatlng.setOnClickListener(CancelLatLngListener)

        // Dismisses the place-a-pin menu that is still open before the new dialog replaces it.
        OCVDialog.dismiss()
        OCVDialog.createDialog(outer.fragment.mAct, "Drop Pin by Latitude/Longitude", layoutView)
    }
}
