/*
 * Opens the Places autocomplete overlay so the user can search for a place, and first stores a
 * callback on the fragment that turns the chosen location into a user pin. This code only sets the
 * callback; the fragment's own result handling must invoke del once the overlay returns. A
 * location within range is added to both the full marker list and the filtered list, then the map
 * is cleared and the clusterer rebuilt.
 */
package com.norvario.core.features.map

import android.view.View
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

internal class DropPinAtLocationListener(private val outer: PlacePinClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Closes the place-a-pin menu before the overlay opens.
        OCVDialog.dismiss()
        // Only the coordinates are requested, because the pin keeps nothing else from the place.
        val fields = listOf(Place.Field.LAT_LNG)

        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.OVERLAY, fields
        ).build(outer.fragment.mAct)

        // Assigning replaces any earlier callback, so only the handler from the latest tap is
        // kept.
        outer.fragment.del = { location: LatLng ->
            val pin = OCVMap.Pin()
            pin.apply {
                this.name = "User Pin"
                this.latitude = location.latitude
                this.longitude = location.longitude
                this.pinTypeName = "userGenerated"
            }

            if (pin.latitude in (-90.0).rangeTo(90.0) &&
                pin.longitude in (-180.0).rangeTo(180.0)) {
                outer.fragment.markers.add(pin)
                outer.fragment.ocvMap.filteredPins?.add(pin)
                // Clearing and rebuilding the clusterer redraws everything; with a filter active
                // the filtered list, which holds the new pin too, is drawn.
                outer.fragment.gMap?.clear()

                if (outer.fragment.ocvMap.filtering && outer.fragment.ocvMap.filteredPins != null) {
                    outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.ocvMap.filteredPins!!)
                } else {
                    outer.fragment.setUpClusterer(outer.fragment.gMap!!, outer.fragment.markers)
                }
            } else {
                Toast.makeText(outer.fragment.context, "Latitude or Longitude out of bounds!", Toast.LENGTH_LONG).show()
            }
        }

        // The autocomplete result returns to the fragment under request code 9090.
        outer.fragment.startActivityForResult(intent, 9090)
    }
}
