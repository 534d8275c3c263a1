/*
 * Shows offender pins on a Google map with marker clustering, a text search that narrows the pins,
 * and buttons to change the map type, fit all pins or center on the user. onViewInflated reads the
 * pins, subtype and county from the arguments, creates the MapView and wires the buttons. onResume
 * then asks for the map, and onMapReady waits for the map to load before setUpClusterer builds a
 * cluster manager. addItems fills that manager and moves the camera according to subtype. gMap is
 * cleared on every pause, so each resume fetches the map again and rebuilds the clusters.
 */
package com.norvario.core.features.offender_watch

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.io.Serializable
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class OffenderWatchViewFragment : OCVFragment(), OnMapReadyCallback {

    /**
     * The full pin list from the arguments. Search filters from it, and the detail screen always
     * gets this whole list, not the filtered one.
     */
    private var markers = Vector<OffenderWatchPin>()
    /**
     * addItems appends here each pin it places on the map.
     */
    private val results = Vector<OffenderWatchPin>()

    /**
     * Set in onViewInflated only when arguments exist. addItems reads subtype on every call, so
     * arguments must be present before the map loads.
     */
    private lateinit var subtype: String
    private lateinit var county: OffenderWatchPin

    /**
     * Null until onMapReady and again after onPause, which is why every listener checks it before
     * use.
     */
    private var gMap: GoogleMap? = null
    private var clusterManager: ClusterManager<OffenderWatchPin>? = null

    private var map: MapView? = null

    private var ready: Boolean = false

    /**
     * Bounds of the last set of placed pins. It stays null until addItems finds at least one pin
     * with coordinates.
     */
    private var latLngBound: LatLngBounds? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * gMap was nulled in onPause, so getMapAsync runs on each resume to obtain the map again
     * through onMapReady.
     */
    override fun onResume() {
        super.onResume()
        if (map != null) {
            map?.onResume()
        }
        map?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        if (map != null) {
            map?.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (map != null) {
            map?.onStop()
        }
    }

    override fun onPause() {
        super.onPause()
        if (map != null) {
            map?.onPause()
        }

        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (map != null) {
            map?.onDestroy()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap

        // The map is only configured and clustered if either permission request returns true.
        // Enabling my-location depends on that permission, hence the suppressed lint warning.
        if (mAct.permissionCoordinator.requestPermission(41) || mAct.permissionCoordinator.requestPermission(
                42)) {
            gMap!!.isIndoorEnabled = true
            gMap!!.isBuildingsEnabled = true
            gMap!!.isMyLocationEnabled = true
            gMap!!.uiSettings.isMapToolbarEnabled = false
            gMap!!.uiSettings.isMyLocationButtonEnabled = false

            // Clustering waits for the map to finish loading because addItems may fit the camera
            // to bounds, which needs a laid-out map.
            gMap!!.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                override fun onMapLoaded() {
                    setUpClusterer(gMap!!, markers)
                }
            })
        }
    }

    /**
     * Clears the cluster manager, adds each pin with a usable position and collects their bounds,
     * then picks a camera move by subtype.
     */
    private fun addItems(mapMarkers: Vector<OffenderWatchPin>) {

        clusterManager?.clearItems()

        val builder = LatLngBounds.Builder()
        var totalItems = 0

        for (pin: OffenderWatchPin in mapMarkers) {
            // Only a pin at exactly (0.0, 0.0) is skipped. A pin at (0.0, 12.5) is kept because
            // just one coordinate is zero.
            if (pin.latitude != 0.0 || pin.longitude != 0.0) {
                builder.include(pin.position)

                totalItems += 1

                results.add(pin)

                clusterManager?.addItem(pin)
            }
        }

        // LatLngBounds.Builder.build throws if no point was included, so the count guards it. With
        // zero placed pins, the camera and latLngBound are left unchanged.
        if (totalItems > 0 && gMap != null) {
            val bounds: LatLngBounds = builder.build()

            when (subtype) {
                "0", "3" -> {

                    mAct.locationCoordinator.location

                    // Centers on the user at zoom 15. If the forced permission request returns
                    // false, the camera does not move. A missing location shows a toast instead.
                    if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                        if (mAct.locationCoordinator.latLon != null) {
                            val centerPos = LatLng(
                                mAct.locationCoordinator.latLon.first!!.toDouble(),
                                mAct.locationCoordinator.latLon.second!!.toDouble()
                            )

                            gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPos, 15f))
                        } else {
                            Toast.makeText(this.context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                "1", "4" -> {
                    // Centers on the county pin's coordinates at zoom 10, regardless of where the
                    // placed pins are.
                    gMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(county.latitude, county.longitude),
                            10f
                        )
                    )
                }
                "2", "5" -> {
                    // Fits every placed pin with 100 pixels of padding.
                    gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                }
            }

            // The bounds are stored even when the subtype centered elsewhere, so the center-pins
            // button can fit them later.
            latLngBound = bounds
        }
    }

    /**
     * A new ClusterManager is made on every call, both on map load and on each search, and
     * gMap.clear removes the previous markers first.
     */
    private fun setUpClusterer(gMap: GoogleMap?, mapMarkers: Vector<OffenderWatchPin>) {
        // Initialize the manager with the activity context and the map.
        clusterManager = ClusterManager(mAct, gMap)

        gMap?.clear()

        clusterManager?.setOnClusterItemInfoWindowClickListener(object :
            ClusterManager.OnClusterItemInfoWindowClickListener<OffenderWatchPin> {
            override fun onClusterItemInfoWindowClick(pin: OffenderWatchPin) {
                // Opens the detail screen for the tapped pin. It forwards the subtype and two form
                // identifiers taken from this fragment's arguments.
                mAct.fragmentCoordinator.newFragment(
                    OffenderWatchDetailFragment.newInstance(
                        OCVArgs(
                            Pair<String, Serializable>("pin", pin),
                            Pair<String, Serializable>("pins", markers),
                            Pair<String, Serializable>("subtype", subtype),
                            Pair<String, Serializable>("formDetailID", arguments.get("formDetailID")),
                            Pair<String, Serializable>("formAutofillFieldId", arguments.get("formAutofillFieldId"))
                        ),
                        mAct
                    )
                )
            }

        })

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        gMap?.setOnInfoWindowClickListener(clusterManager)
        // The map's camera-idle, info-window and marker-click events must go to the cluster
        // manager so it can re-cluster on zoom and dispatch item clicks.
        gMap?.setOnCameraIdleListener(clusterManager)

        gMap?.setOnMarkerClickListener(clusterManager)

        // add cluster items (markers) to the cluster manager
        addItems(mapMarkers)

        // Runs the clustering so the added items are drawn. Until then, newly added items do not
        // appear.
        clusterManager!!.cluster()

        ready = true
    }

    @SuppressLint("MissingPermission")
    override fun onViewInflated() {
        // Resolves the theme's foreground color to tint the three icon buttons.
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val colorIntValue = typedValue.data

        map = findViewById(R.id.map_view) as MapView?

        val layersButton = findViewById(R.id.layers_button) as MaterialIconView
        val centerPinsButton = findViewById(R.id.center_pins_button) as MaterialIconView
        val centerMyLocationButton = findViewById(R.id.center_me_button) as MaterialIconView

        val buttonContainer = findViewById(R.id.button_container) as RelativeLayout
        val searchField = findViewById(R.id.offender_search) as EditText

        mAct.updateBGToAppColor(buttonContainer)

        layersButton.setColor(colorIntValue)
        centerPinsButton.setColor(colorIntValue)
        centerMyLocationButton.setColor(colorIntValue)

        if (arguments != null) {
            markers = arguments.get("pins") as Vector<OffenderWatchPin>
            subtype = arguments.get("subtype") as String
            county = arguments.get("county") as OffenderWatchPin
        }

        if (map != null) {
            // MapView must get onCreate before the onStart and onResume calls forwarded by the
            // lifecycle methods above.
            map?.onCreate(null)
        }

        layersButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Cycles satellite to normal, normal to hybrid, and anything else, hybrid or
                // terrain, to satellite. The calls do nothing while gMap is null.
                if (gMap != null && gMap?.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    gMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                } else if (gMap != null && gMap?.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    gMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                } else {
                    gMap?.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                }
            }
        })

        centerPinsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Refits the last pin bounds with the same 100-pixel padding used by subtypes "2"
                // and "5".
                if (gMap != null && latLngBound != null) {
                    gMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(latLngBound, 100)
                    )
                }
            }
        })

        centerMyLocationButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mAct.locationCoordinator.location

                // Unlike the subtype "0"/"3" case, newLatLng keeps the current zoom and only moves
                // the center.
                if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                    if (mAct.locationCoordinator.latLon != null) {
                        val centerPos = LatLng(
                            mAct.locationCoordinator.latLon.first!!.toDouble(),
                            mAct.locationCoordinator.latLon.second!!.toDouble()
                        )

                        if (gMap != null) {
                            gMap!!.animateCamera(
                                CameraUpdateFactory.newLatLng(centerPos)
                            )
                        }
                    } else {
                        Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        mAct.updateBGToAppColor(findViewById(R.id.searchBar))

        searchField.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Matching is case-insensitive in the default locale. Empty text is contained
                    // in every string, so searching with an empty field restores all pins.
                    val text = v?.text.toString()

                    val tempResults = Vector<OffenderWatchPin>()

                    for (pin: OffenderWatchPin in markers) {

                        // Loop through the pins and check whether the filter text appears in the name, subtitle or address.
                        // If it does, the pin is added to the results vector.
                        if(pin.name!!.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))
                                || pin.subtitle!!.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))
                                || pin.address!!.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                            tempResults.addElement(pin)
                        }
                    }

                    // Rebuilds the cluster manager with only the matches, which also reruns the
                    // subtype-based camera move and replaces latLngBound when any match has
                    // coordinates.
                    setUpClusterer(gMap, tempResults)

                    // Returning true consumes the search action; other editor actions fall through
                    // with false.
                    return true
                }

                return false
            }
        })

        // Signals the base fragment that view setup is done, after every listener is attached.
        finishLoading()
    }

    override fun onClick(v: View?) {
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_map_frag
    }

    companion object {
        /**
         * Wraps the arguments in a bundle under "args" and attaches the coordinator activity
         * before the fragment is returned.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = OffenderWatchViewFragment()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)

            fragment.setArguments(bundle)

            return fragment
        }
    }
}
