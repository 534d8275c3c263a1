/*
 * Shows one map pin in detail: a non-interactive hybrid map centred on the pin, its text and
 * address, an image pager, a tag list, and a list of contact rows that open calls, mail, links or
 * a social action. onViewInflated reads the pin and its map from the arguments and builds every
 * view, so the menu, map callback and pager all read the lateinit marker it sets. Favorites are
 * toggled from the options menu on the pin object itself, and onPause writes the IDs of all
 * favorited pins in the map to the coordinator's cache. The MapView's lifecycle calls are
 * forwarded by hand from the fragment's own lifecycle methods.
 */
package com.norvario.core.features.map_2

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.WormDotsIndicator

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/**
 * Detail screen for a single pin; also serves as the map callback, so onMapReady runs after each
 * getMapAsync made in onResume.
 */
class MapDetailViewFragment2 : OCVFragment(), OnMapReadyCallback {

    /**
     * Host view for the map; stays null until onViewInflated finds it, so every lifecycle call on
     * it is null-safe.
     */
    private var map: MapView? = null
    /**
     * Set by onMapReady and cleared by onPause; onStart and onStop forward to the MapView only
     * while it is set.
     */
    private var gMap: GoogleMap? = null

    /**
     * The pin on display, read from the "item" argument; the menu, the map callback and both
     * adapters read it, so it must be set before any of them run.
     */
    private lateinit var marker: OCVMap.Pin
    var ocvMap: OCVMap? = null

    override fun setLayoutID() {
        layoutID = R.layout.map_detail2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is rebuilt instead of kept across configuration changes, so the views are
        // set up again through onViewInflated.
        retainInstance = false
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Needs the marker from onViewInflated; if it is still unset, the lateinit access throws
        // and the catch below only logs.
        try {
            val v = TypedValue()
            // Resolves the theme's foreground colour once, so the menu icons and both star
            // drawables share the same tint.
            mAct!!.theme.resolveAttribute(R.attr.foregroundColor, v, true)
            val foregroundColor = v.data

            MaterialMenuInflater.with(context)
                    .setDefaultColor(foregroundColor)
                    .inflate(R.menu.menu_mapdetail, menu)

            // Both star drawables are built up front so the click listener can swap between them
            // without building new ones.
            val star = MaterialDrawableBuilder.with(mAct!!)
                    .setIcon(MaterialDrawableBuilder.IconValue.STAR)
                    .setColor(foregroundColor).build()

            val starOutline = MaterialDrawableBuilder.with(mAct!!)
                    .setIcon(MaterialDrawableBuilder.IconValue.STAR_OUTLINE)
                    .setColor(foregroundColor).build()

            // The starting icon reflects the pin's current favorited flag: filled when set,
            // outline when not.
            if (!marker.favorited)
                menu.findItem(R.id.menu_map_detail_star).setIcon(starOutline)
            else
                menu.findItem(R.id.menu_map_detail_star).setIcon(star)

            menu.findItem(R.id.menu_map_detail_star).setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_map_detail_star) {
                    // While the activity is loading the click is ignored, leaving the flag and
                    // icon as they were.
                    if (!mAct!!.isLoading) {
                        // Flips the flag on the shared pin object; onPause later reads it through
                        // the map's pin list.
                        marker.favorited = !marker.favorited
                        if (marker.favorited)
                            item.setIcon(star)
                        else
                            item.setIcon(starOutline)
                    }
                }
                // Returning false lets the click pass on to normal menu handling.
                false
            }

        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // A new map request is made on every resume, since onPause drops the GoogleMap reference.
        map?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        if (gMap != null)
            map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (gMap != null)
            map?.onStop()
    }

    override fun onPause() {
        super.onPause()
        if (map != null) {
            map!!.onPause()
            // Clearing gMap here means onStop, which comes after onPause, does not forward to the
            // MapView.
            gMap = null
        }
        if (ocvMap != null) {
            // Builds the full list of favorited pin IDs across every pin in the map, not just the
            // one on display; if none are favorited, an empty list is cached.
            val favorites = Vector<String>()
            for (pin in ocvMap!!.pins) {
                if (pin.favorited) {
                    favorites.add(pin.pinID)
                }
            }

            mAct!!.transactionCoordinator.cache("map", "favorites", favorites)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (map != null)
            map?.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        val uiSettings = gMap?.uiSettings
        // Gestures and the toolbar are off, so the map is only a fixed preview of the location.
        uiSettings?.setAllGesturesEnabled(false)
        uiSettings?.setMapToolbarEnabled(false)

        gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID

        gMap?.addMarker(MarkerOptions()
                .position(marker.position))?.hideInfoWindow()

        // Zoom 16 frames the pin at street level while the camera moves to it.
        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 16f))
    }

    override fun onViewInflated() {
        marker = arguments?.get("item") as OCVMap.Pin
        ocvMap = arguments!!.get("map") as OCVMap

        // The MapView gets its own onCreate here, since it lives inside this fragment's layout and
        // is not created with the activity.
        map = findViewById(R.id.map_detail_map) as MapView?
        map?.onCreate(null)

        val title = findViewById(R.id.map_detail_title) as TextView
        val subtitle = findViewById(R.id.map_detail_subtitle) as TextView
        val address = findViewById(R.id.map_detail_address) as TextView
        val desc = findViewById(R.id.map_detail_description) as TextView

        title.text = marker.title
        subtitle.text = marker.subtitle

        // When no address is given, the coordinates are shown instead, e.g. latitude 12.5 and
        // longitude -3.25 give "12.5, -3.25".
        if (marker.address != "")
            address.text = marker.address
        else
            address.text = marker.latitude.toString() + ", " + marker.longitude.toString()


        mAct!!.updateBGToAppColor(findViewById<View>(R.id.map_detail_root))

        desc.visibility = View.VISIBLE

        // The stored text size is applied only when there is a description; an empty one keeps the
        // layout's size.
        if (marker.description != "") {
            desc.text = Html.fromHtml(marker.description)
            desc.textSize = mAct!!.preferences.getInt("textSize", 14).toFloat()
        }

        val seeker = findViewById(R.id.font_slider) as DiscreteSeekBar
        // The slider is limited to 12–36 and starts at the saved size, with 14 as the default.
        seeker.min = 12
        seeker.max = 36
        seeker.progress = mAct!!.preferences.getInt("textSize", 14)
        seeker.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                // Each change resizes the description at once and saves the value, so the next
                // detail screen opens at that size.
                desc.textSize = value.toFloat()
                mAct!!.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {

            }
        })

        val pager = findViewById<ViewPager>(R.id.map_detail_view_pager)
        // With no images the pager is hidden, but the dots indicator is still bound to it.
        if (marker.images.size == 0)
            pager.visibility = View.GONE

        val dotsIndicator = findViewById<WormDotsIndicator>(R.id.map_detail_dots)
        dotsIndicator.setViewPager(pager)
        dotsIndicator.setDotsClickable(true)

        mAct!!.updateBGToAppColor(findViewById<View>(R.id.tags_header))

        var tags = ""
        for ((i, tag) in marker.tags.withIndex()) {
            // Each tag becomes a bullet line. A newline is added after every tag except the last
            // one, so the text has no trailing newline.
            tags += "\u2022 " + tag + if (i == marker.tags.size - 1) "" else "\n"
        }
        // A pin with no tags gets a placeholder line in place of an empty list.
        if (tags.isBlank())
            tags = "No tags assigned."

        (findViewById<View>(R.id.map_detail_tags) as TextView).text = tags

        // Pages are built from the pin's image list, one page per image.
        pager.adapter = object : PagerAdapter() {

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The page is added to the container by hand and returned as its own key, which
                // isViewFromObject checks by identity.
                val layout = LayoutInflater.from(context).inflate(R.layout.image_container, container, false)

                layout.visibility = View.VISIBLE
                val image = layout.findViewById<ImageView>(R.id.image)

                Glide.with(mAct)
                        .load(marker.images[position].large)
                        .into(image)

                image.setOnClickListener {
                    // Tapping an image opens the same large image in a dialog.
                    OCVDialog.createImageDialog(mAct, marker.images[position].large)
                }

                image.visibility = View.VISIBLE

                container.addView(layout)
                return layout
            }

            override fun getCount(): Int {
                return marker.images.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removes the page view returned by instantiateItem.
                container.removeView(obj as FrameLayout?)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }

        val contactInformation = marker.contactInformation

        var detailList = findViewById<RecyclerView>(R.id.map_detail_list)

        detailList.layoutManager = LinearLayoutManager(context)
        detailList.adapter = object : RecyclerView.Adapter<DetailViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
                return DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_detail_item, parent, false))
            }

            override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
                val info = contactInformation[position]
                val chevron = holder.findViewById<View>(R.id.calendar_chevron)
                chevron.visibility = View.VISIBLE
                // A recycled row drops the icon state and listeners of the row it showed before.
                holder.icon.visibility = View.VISIBLE
                // Both click listeners are cleared first so a recycled row keeps no action from
                // the row it showed before.
                holder.itemView.setOnClickListener(null)
                holder.detail.setOnClickListener(null)

                when (info.dataType) {
                    OCVMap.ContactInfo.DataType.PHONE -> {
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE)
                        holder.detail.setOnClickListener {
                            mAct!!.transactionCoordinator.call(info.data)
                        }
                    }
                    OCVMap.ContactInfo.DataType.EMAIL -> {
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                        holder.detail.setOnClickListener {
                            mAct!!.transactionCoordinator.email(info.data)
                        }
                    }
                    OCVMap.ContactInfo.DataType.LINK -> {
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB)
                        holder.detail.setOnClickListener {
                            mAct!!.transactionCoordinator.openLink(info.data)
                        }
                    }
                    OCVMap.ContactInfo.DataType.FACEBOOK -> {
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                        holder.detail.setOnClickListener {
                            mAct!!.transactionCoordinator.openLink(info.data)
                        }
                    }
                    OCVMap.ContactInfo.DataType.TWITTER -> {
                        // Twitter rows act on a tap anywhere on the row, not just on the detail
                        // text.
                        val social = SocialMediaDelegate(mAct, "twitterPost", "Twitter", info.data)
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                        holder.itemView.setOnClickListener {
                            social.execute()
                        }
                    }
                    else -> {
                        // Any other type, headers included, is styled as a section bar: no icon or
                        // chevron, white text on the app colour.
                        holder.icon.visibility = View.GONE
                        val chevron = holder.findViewById<View>(R.id.calendar_chevron)
                        chevron.visibility = View.GONE
                        holder.detail.text = info.data
                        holder.detail.setTextColor(Color.WHITE)
                        (holder.itemView as CardView).let{
                            mAct!!.updateBGToAppColor(it)
                        }
                    }
                }
                // Every non-header row ends up showing "name : data", e.g. name "Phone" and data
                // "555-0100" give "Phone : 555-0100"; this replaces the raw data set in the branch
                // above.
                if (info.dataType != OCVMap.ContactInfo.DataType.HEADER)
                    holder.detail.text = info.name + " : " + info.data
            }

            override fun getItemCount(): Int {
                return contactInformation.size
            }
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * Row holder for the contact list, holding the icon and the text view of the
     * calendar_detail_item layout.
     */
    inner class DetailViewHolder : BaseViewHolder {
        lateinit var icon: MaterialIconView
        lateinit var detail: TextView

        constructor(itemView: View) : super(itemView)

        /**
         * Fills the lateinit icon and detail fields, which onBindViewHolder needs before it can
         * use them.
         */
        override fun bindViews() {
            icon = itemView.findViewById(R.id.calendar_detail_icon)
            detail = itemView.findViewById(R.id.calendar_detail)
        }
    }

    companion object {
        /**
         * Builds the fragment, links it to the coordinating activity and stores the given args
         * under the "args" key.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val pane = MapDetailViewFragment2()
            pane.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            pane.setArguments(bundle)

            return pane
        }
    }
}
