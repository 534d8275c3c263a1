/*
 * Opens the place-a-pin menu dialog and gives each of its four buttons a handler: cancel, search
 * for a location, type coordinates, or drop manually. Each pin-placing listener receives this
 * object and reaches the fragment through its fragment property. That is how all three paths share
 * the fragment's map, marker lists and activity.
 */
package com.norvario.core.features.map

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog

/**
 * fragment is public so the sub-listeners can reach the map, the pin lists and the activity.
 */
internal class PlacePinClickListener(val fragment: MapViewFragment2) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialogLayout = LayoutInflater.from(fragment.mAct).inflate(R.layout.dialog_layout_map_drop_pin, null, false) as ScrollView
        val manualDropPin = dialogLayout.findViewById<Button>(R.id.pin_placement_manual)
        val cancelDialog = dialogLayout.findViewById<Button>(R.id.pin_placement_cancel)
        val dropPinAtLocation = dialogLayout.findViewById<Button>(R.id.pin_placement_location)
        val latlngBtn = dialogLayout.findViewById<Button>(R.id.pin_placement_latlong)

        fragment.mAct.updateBGToAppColor(cancelDialog)
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.location_input_background))
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.latlng_input_background))


        cancelDialog.setOnClickListener(DismissDialogListener)

        dropPinAtLocation.setOnClickListener(DropPinAtLocationListener(this))

        latlngBtn.setOnClickListener(DropPinLatLngListener(this))

        manualDropPin.setOnClickListener(ManualDropPinListener(this))

        // The dialog is created only after every button has its listener.
        OCVDialog.createDialog(fragment.mAct, "Place a Pin", dialogLayout)
    }

}
