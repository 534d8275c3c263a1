/*
 * Supplies a camera-idle callback for the map that does nothing when it fires.
 */
package com.norvario.core.features.map

import com.google.android.gms.maps.GoogleMap

internal object CameraIdleListener : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {}
}
