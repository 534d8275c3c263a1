package com.norvario.core.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable
import java.util.Vector

/**
 * A registered offender of the offenders feed, or the county summary that heads it.
 */
class OffenderWatchPin : Serializable, ClusterItem {
    var name: String = ""
    var subtitle: String = ""
    var address: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var images: Vector<String> = Vector()

    override fun getPosition(): LatLng = LatLng(latitude, longitude)

    override fun getTitle(): String = name

    override fun getSnippet(): String = subtitle
}
