/*
 * Lets the user place a pin at the map's camera target. It closes the menu dialog, shows an
 * indicator image and a semi-transparent control bar that slides in, and wires that bar's drop and
 * cancel buttons. Dropping hides the controls, adds the pin to the full and filtered lists and
 * rebuilds the clusterer.
 */
package com.norvario.core.features.map

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

internal class ManualDropPinListener(private val outer: PlacePinClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        OCVDialog.dismiss()

        // These views belong to the fragment's own layout, so each tap reuses them and setting a
        // listener replaces the one from an earlier tap.
        val manualDropImg = this.outer.fragment.findViewById(R.id.manual_drop_indicator) as ImageView
        val manualDropContainer = this.outer.fragment.findViewById(R.id.manual_pin_drop_container) as LinearLayout
        val manualDropPinCancel = this.outer.fragment.findViewById(R.id.manual_drop_pin_cancel) as Button
        val manualDropPin = this.outer.fragment.findViewById(R.id.manual_drop_pin_button) as Button

        manualDropImg.visibility = View.VISIBLE

        val animation = AnimationUtils.loadAnimation(outer.fragment.context, R.anim.enter_left)
        val leaverightAnim = AnimationUtils.loadAnimation(outer.fragment.context, R.anim.leave_right)

        manualDropContainer.visibility = View.VISIBLE
        manualDropContainer.startAnimation(animation)
        // At alpha 0.7 the map stays partly visible behind the bar.
        manualDropContainer.alpha = 0.7f

        manualDropPin.setOnClickListener {
            manualDropContainer.startAnimation(leaverightAnim)
            manualDropImg.visibility = View.GONE
            manualDropContainer.visibility = View.GONE

            val gmap = outer.fragment.gMap!!
            // No bounds check is made here, because LatLng keeps latitude within -90..90 and
            // longitude within -180..180.
            val target = gmap.cameraPosition.target

            val pin = OCVMap.Pin()
            pin.apply {
                this.name = "User Pin"
                this.latitude = target.latitude
                this.longitude = target.longitude
                this.pinTypeName = "userGenerated"
            }

            outer.fragment.markers.add(pin)
            outer.fragment.ocvMap.filteredPins?.add(pin)
            outer.fragment.gMap?.clear()

            // As in the other drop paths, the filtered list is drawn only when filtering is on and
            // that list exists.
            if (outer.fragment.ocvMap.filtering && outer.fragment.ocvMap.filteredPins != null) {
                outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.ocvMap.filteredPins!!)
            } else {
                outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.markers)
            }
        }

        // Cancel hides the same views with the same leave animation but adds no pin.
        manualDropPinCancel.setOnClickListener(CancelManualDropListener(manualDropContainer, leaverightAnim, manualDropImg))
    }
}
