/*
 * Shows an OCVMap's pins on a Google MapView as clustered markers, with controls for map type,
 * jumping to the device location, a weather radar overlay, search, a legend and pin dropping. The
 * fragment passes its lifecycle calls on to the MapView; once the map is ready and has loaded,
 * setUpClusterer builds a ClusterManager, and addItems fills it and fits the camera to the pins.
 * The initialized flag is set only after addItems has placed at least one pin and is cleared in
 * onStop. It decides whether a ClusterManager is rebuilt and whether becoming visible clusters the
 * pins again. Tapping a pin opens MapDetailViewFragment2 with that pin and the map.
 */
package com.norvario.core.features.map

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.Autocomplete
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.features.map_2.MapDetailViewFragment2
import com.norvario.core.models.OCVMap
import com.norvario.core.utility.OCVArgs

import java.util.LinkedHashMap
import java.util.Vector

import kotlin.jvm.JvmStatic

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

class MapViewFragment2 : OCVFragment(), OnMapReadyCallback {

    /**
     * Set by addItems after it fits the camera to at least one pin, and cleared in onStop;
     * setUpClusterer and setUserVisibleHint both check it.
     */
    private var initialized: Boolean = false
    private var map: MapView? = null
    var radar: ImageView? = null
    /**
     * The full pin list of ocvMap, taken from the arguments in onViewInflated and clustered in
     * onMapLoaded when no filter applies.
     */
    var markers: Vector<OCVMap.Pin> = Vector()
    /**
     * Assigned in onMapReady and nulled in onPause, so it is only set between a ready callback and
     * the next pause.
     */
    var gMap: GoogleMap? = null
    /**
     * True while the radar overlay and its transparency bar are shown; only the weather button
     * flips it.
     */
    private var radarToggle: Boolean = false
    /**
     * Every pin that addItems places on the map is appended here.
     */
    private val results: Vector<OCVMap.Pin> = Vector()
    private var clusterManager: ClusterManager<OCVMap.Pin>? = null
    private var latLngBound: LatLngBounds? = null
    lateinit var ocvMap: OCVMap
    /**
     * Read by the marker click listener in setUpMap to find the pin behind a tapped marker.
     */
    private var markerMap: Map<Marker, OCVMap.Pin> = LinkedHashMap()
    internal var nightMode: Boolean = false
    /**
     * The first fit to the pins jumps the camera; each later fit animates it.
     */
    private var firstRun = true
    /**
     * Called by onActivityResult with the position of the chosen place; it must be assigned before
     * a place result arrives.
     */
    internal lateinit var del: (LatLng) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps fields such as ocvMap and firstRun across configuration
        // changes, while its view is still torn down and rebuilt.
        retainInstance = true
    }

    override fun onResume() {
        super.onResume()

        map?.onResume()

        // The map is requested again on each resume because onPause drops gMap; onMapReady then
        // sets up the pins again.
        map?.getMapAsync(this)

        radar?.alpha = 0f
    }

    override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
        // Forces the next setUpClusterer call to build a fresh ClusterManager.
        initialized = false
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
        // The GoogleMap reference is dropped here and comes back through the getMapAsync call in
        // onResume.
        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Pins are clustered again only when a map was fitted before and is still attached;
            // before that, onMapLoaded does the first setup.
            if (initialized && gMap != null && map != null) {
                // Activity created and visible
                if (!ocvMap.filtering || ocvMap.filteredPins == null) {
                    setUpClusterer(gMap, ocvMap.pins)
                } else {
                    setUpClusterer(gMap, ocvMap.filteredPins!!)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap

        // Map features and pin loading are set up only when one of the two permission requests
        // returns true; finishLoading runs either way.
        if (mAct.permissionCoordinator.requestPermission(41) || mAct.permissionCoordinator.requestPermission(42)) {
            gMap!!.isIndoorEnabled = true
            gMap!!.isBuildingsEnabled = true
            gMap!!.isMyLocationEnabled = false
            // Pins wait until the map has loaded because newLatLngBounds, used in addItems, needs
            // a map that has been laid out.
            gMap!!.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                override fun onMapLoaded() {
                    if (ocvMap.filtering && ocvMap.filteredPins != null) {
                        // Handle case where we need to filter pins on the map
                        setUpClusterer(gMap!!, ocvMap.filteredPins!!)
                    } else {
                        setUpClusterer(gMap!!, markers)
                    }
                }
            })
        }

        finishLoading()
    }

    /**
     * Routes marker taps through markerMap to open the detail page; returning false lets the map
     * still run its default marker handling.
     */
    @SuppressLint("MissingPermission")
    private fun setUpMap(gMap: GoogleMap?, mapMarkers: Vector<OCVMap.Pin>) {
        val uiSettings: UiSettings? = gMap!!.getUiSettings()
        uiSettings!!.isMyLocationButtonEnabled = false
        gMap.setOnCameraIdleListener(CameraIdleListener)
        gMap.setOnMarkerClickListener(object: GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val pin: OCVMap.Pin? = markerMap[marker]
                mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(
                        OCVArgs(Pair("item", pin), Pair("map", ocvMap)), mAct))
                return false
            }
        })

        addItems(mapMarkers)
    }

    internal fun setUpClusterer(gMap: GoogleMap?, mapMarkers: Vector<OCVMap.Pin>) {
        // A new ClusterManager and its item listeners are built only when none exists or after
        // onStop cleared initialized; otherwise the existing ones are reused.
        if (!initialized || clusterManager == null) {
            clusterManager =
                    ClusterManager<OCVMap.Pin>(mAct, gMap)
            clusterManager?.setOnClusterItemClickListener(object :
                    ClusterManager.OnClusterItemClickListener<OCVMap.Pin> {
                override fun onClusterItemClick(pin: OCVMap.Pin?): Boolean {
                    // here you have access to the marker itself
                    if (pin != null && pin.pinTypeName != "userGenerated") {
                        mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(
                            OCVArgs(Pair("item", pin), Pair("map", ocvMap)), mAct))
                    }
                    return false
                }
            })

            clusterManager?.setOnClusterItemInfoWindowClickListener(object :
                    ClusterManager.OnClusterItemInfoWindowClickListener<OCVMap.Pin> {
                override fun onClusterItemInfoWindowClick(pin: OCVMap.Pin?) {
                    if (pin != null && pin.pinTypeName != "userGenerated") {
                        mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(
                                OCVArgs(Pair("item", pin), Pair("map", ocvMap)), mAct))
                    }
                }
            })
        }

        // The renderer is replaced on every call, so it always uses the current ocvMap.
        clusterManager?.setRenderer(CustomClusterRenderer(context!!,
                gMap!!, clusterManager!!, ocvMap))

        // Sending the map's listeners to the ClusterManager lets it re-cluster when the camera
        // stops and pass taps on to the item listeners above; this replaces any listeners set in
        // setUpMap.
        gMap!!.setOnInfoWindowClickListener(clusterManager)
        gMap.setOnCameraIdleListener(clusterManager)
        gMap.setOnMarkerClickListener(clusterManager)

        //addItems again after setting up renderer and clusterer
        addItems(mapMarkers)
    }

    /**
     * Rebuilds the cluster items from mapMarkers. A pin is skipped only when both coordinates are
     * exactly 0.0, so a pin at (0.0, 10.0) is kept. Every kept pin is added to the bounds.
     */
    private fun addItems(mapMarkers: Vector<OCVMap.Pin>) {
        clusterManager?.clearItems()
        var counter = 0
        val builder = LatLngBounds.Builder()
        for (pin in mapMarkers) {

            if (pin.latitude == 0.0 && pin.longitude == 0.0) {
                // no lat lng specified
                continue
            }
            builder.include(pin.position)

            counter += 1

            results.add(pin)

            clusterManager?.addItem(pin)
        }

        // LatLngBounds.Builder.build throws when no point was included, so the fit runs only when
        // at least one pin was kept. Padding 0 lets the pins reach the map edges.
        if (counter > 0 && gMap != null) {
            val bounds = builder.build()
            if (firstRun) {
                gMap?.moveCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, 0))
                firstRun = false
            } else {
                gMap?.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, 0))
            }

            latLngBound = bounds

            // initialized becomes true only here, so an empty or all-zero pin list leaves it
            // false.
            initialized = true
        }
    }

    @SuppressLint("MissingPermission", "SimpleDateFormat")
    override fun onViewInflated() {
        // Initialize the SDK
        Places.initialize(mAct, "YOUR_PLACES_API_KEY")

        // Create a new Places client instance
        val placesClient = Places.createClient(mAct)

        // The MapView is found here and receives onCreate with no saved state further down; its
        // other lifecycle calls come from the fragment methods above.
        map = findViewById(R.id.map_view) as MapView?

        radar = findViewById(R.id.weather_radar_gif) as ImageView?

        mAct.updateBGToAppColor(findViewById(R.id.buttonbar))
        mAct.updateBGToAppColor(findViewById(R.id.weather_transparency_bar))
        mAct.updateBGToAppColor(findViewById(R.id.weather_button))

        val weatherToggle = findViewById(R.id.weather_button) as MaterialIconView
        val weatherTransBar: SeekBar = findViewById(R.id.weather_transparency_bar) as SeekBar
        val layerToggle = findViewById(R.id.layerbutton) as MaterialIconView
        val nearMe = findViewById(R.id.near_me) as MaterialIconView
        val dropPin = findViewById(R.id.droppin) as MaterialIconView
        val searchButton = findViewById(R.id.searchbutton) as MaterialIconView
        val legendButton = findViewById(R.id.legendbutton) as MaterialIconView

        val typedValue = TypedValue()
        // Resolves the theme's foregroundColor attribute to a colour integer and uses it to tint
        // every control icon.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data

        layerToggle.setColor(color)
        nearMe.setColor(color)
        dropPin.setColor(color)
        searchButton.setColor(color)
        legendButton.setColor(color)
        weatherToggle.setColor(color)

        // Takes the map and its pins from the "ocvMap" argument.
        if (arguments != null) {
            ocvMap = arguments!!.get("ocvMap") as OCVMap
            markers = ocvMap.pins
        }

        map?.onCreate(null)

        // The map is requested here through a MapReadyCallback built around this fragment, and
        // again from onResume with the fragment itself as callback.
        map?.getMapAsync(MapReadyCallback(this))

        layerToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Switches between normal and hybrid; any type other than normal switches to
                // normal.
                if (gMap?.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    gMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                } else {
                    gMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                }
            }
        })

        nearMe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A location update is requested first; the camera moves only if the forced
                // request for permission 42 returns true and a latitude/longitude pair is
                // available.
                mAct.locationCoordinator.getLocation()

                if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                    if (mAct.locationCoordinator.getLatLon() != null) {
                        val coordinate = LatLng(
                                mAct.locationCoordinator.getLatLon().first!!.toDouble(),
                                mAct.locationCoordinator.getLatLon().second!!.toDouble())
                        gMap?.animateCamera(CameraUpdateFactory.newLatLng(coordinate))
                    } else {
                        Toast.makeText(context, "Couldn't get your location!",
                                Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        weatherToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val animFadeIn: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                val animFadeOut: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
                // Showing the radar sets the bar to 50 and the overlay alpha to 0.5 so the two
                // match; hiding it sets alpha to 0 but leaves the bar's progress as it was.
                if (!radarToggle) {
                    weatherTransBar.visibility = View.VISIBLE
                    weatherTransBar.alpha = 0.7f
                    weatherTransBar.startAnimation(animFadeIn)

                    weatherTransBar.progress = 50
                    radar?.alpha = 0.5f
                    radarToggle = true
                    weatherToggle.setIcon(MaterialDrawableBuilder.IconValue.CLOUD)
                } else {
                    weatherTransBar.startAnimation(animFadeOut)
                    weatherTransBar.visibility = View.INVISIBLE

                    radar?.alpha = 0f
                    radarToggle = false
                    weatherToggle.setIcon(MaterialDrawableBuilder.IconValue.WEATHER_CLOUDY)
                }
            }
        })

        weatherTransBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress maps straight to overlay opacity, e.g. 70 gives alpha 0.7.
                radar?.alpha = (progress.toFloat() / 100)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        searchButton.setOnClickListener(SearchDialogClickListener(this, searchButton))

        legendButton.setOnClickListener(LegendClickListener(this))

        // Runs only when a GoogleMap is already held, and moves the camera to the centre of the
        // region currently in view.
        if (gMap != null) {
            val visibleRegion = gMap!!.getProjection().visibleRegion
            val latLngBounds = visibleRegion.latLngBounds
            gMap!!.animateCamera(CameraUpdateFactory.newLatLng(latLngBounds.center))
        }

        dropPin.setOnClickListener(PlacePinClickListener(this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled; a null intent, a place without a position or an unset del
        // ends in the catch, where the error is only printed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                val place = Autocomplete.getPlaceFromIntent(data!!);
                //do something with the selected place.
                del.invoke(place.latLng!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
     }

    override fun onDestroyOptionsMenu() {
        // Hides this fragment's menu items.
        setMenuVisibility(false)
    }

    override fun onDestroyView() {
        // The options menu is hidden before the view is torn down. The retained fragment outlives
        // its view, so the view's MapView is destroyed here, not only in onDestroy.
        onDestroyOptionsMenu()
        map?.onDestroy()
        map = null
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores args under the "args" key and hands the coordinator activity to the new fragment
         * before it is attached.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val newFrag = MapViewFragment2()
            newFrag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            newFrag.setArguments(bundle)
            return newFrag
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_frag2
    }

    /**
     * Builds the radar image query from the given bounds: the north-east corner gives the max
     * latitude and longitude, the south-west corner gives the min. Width and height are a quarter
     * of the MapView's pixel size, e.g. 1080x1920 gives 270 and 480.
     */
    internal fun getRadarUrl(bounds: LatLngBounds): String {
        return (getString(R.string.radar_image) + "?maxlat="
                + bounds.northeast.latitude
                + "&maxlon=" + bounds.northeast.longitude
                + "&minlat=" + bounds.southwest.latitude
                + "&minlon=" + bounds.southwest.longitude + "&"
                + "rainsnow=1&"
                + "smooth=1&"
                + "frame=0&"
                + "num=10&"
                + "alpha=0.5&"
                + "delay=30&"
                + "cors=1&"
                + "theext=.gif&"
                + "nodebug=1&"
                + "png=0&"
                + "min=1&"
                + "noclutter=1&"
                + "radar_bitmap=1&"
                + "noclutter_mask=1&"
                + "brand=wundermap&"
                + "reproj.automerc=1&"
                + "width=" + (if (map != null) map!!.width / 4 else null)
                + "&height=" + (if (map != null) map!!.height / 4 else null)
                + "&timelabel=1"
                + "&timelabel.x=10"
                + "&timelabel.y=20")
    }

    /**
     * Holds the title and snippet views of one search result row, bound when bindViews is called.
     */
    private class MapSearchResultViewHolder(view: View) : BaseViewHolder(view) {
        lateinit var title: TextView
        lateinit var snippet: TextView

        override fun bindViews() {
            title = findViewById(R.id.map_search_item_title)
            snippet = findViewById(R.id.map_search_item_snippet)
        }

    }

    /**
     * Holds the icon and name views of one legend row.
     */
    inner class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var icon: ImageView
        lateinit var name: TextView

        override fun bindViews() {
            icon = itemView.findViewById(R.id.legend_pin_icon)
            name = itemView.findViewById(R.id.legend_pin_name)
        }
    }

    /**
     * Overrides the base click handler with no action; each control in onViewInflated uses its own
     * listener.
     */
    override fun onClick(v: View) {

    }
}
