/*
 * Hosts a two-page ViewPager, with the map view at page 0 and the pin list at page 1, and loads
 * the map data that both pages show. Once the view exists, build runs MapTask on a background
 * thread; receive keeps the first map, marks its cached favorite pins and then calls bind, which
 * sets up the adapter, the page listener and the start page. The options-menu toggle flips between
 * the two pages, and its icon always shows the page the toggle leads to. The selected page is also
 * stored in ocvMap.pager, so a menu created again picks the matching icon.
 */
package com.norvario.core.features.map_2

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.features.map.MapViewFragment2
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 *
 * Holder fragment for MapViewFragment2 and MapListFragment2
 *
 * Args:
 *
 * subtype <- index of the page shown first
 * name <- if present, the map view is opened in sex offender mode
 */

class MapFragment2 : OCVFragment() {

    /**
     * Null until MapTask delivers. Its pager field holds the last selected page and picks the
     * toggle icon when the menu is built.
     */
    var ocvMap: OCVMap? = null
    /**
     * Set in onViewInflated before build runs, and bind relies on it.
     */
    private lateinit var pager: ViewPager
    /**
     * Set only in onCreateOptionsMenu. The page listener reads it, so a page change before the
     * menu exists throws UninitializedPropertyAccessException.
     */
    private lateinit var menu: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps ocvMap across configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu

        try {
            val typedVal = TypedValue()
            // Resolves the theme's foregroundColor, which tints both the inflated items and the
            // toggle icons.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedVal, true)
            val color = typedVal.data
            val inf = MaterialMenuInflater.with(context).setDefaultColor(color)
            inf.inflate(R.menu.menu_map2, menu)

            // Switches 0 to 1 and any other page to 0, but does nothing while the activity is
            // loading. Returning false leaves the click unconsumed, so normal menu-item handling
            // still runs.
            menu.findItem(R.id.menu_view_toggle).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when(item.itemId) {
                        R.id.menu_view_toggle -> if (!mAct.isLoading()) {
                            if (pager.currentItem == 0) {
                                pager.currentItem = 1
                            } else {
                                pager.currentItem = 0
                            }
                        }
                    }
                    return false
                }
            })

            // Page 1 (the list) gets the MAP icon, and anything else gets MENU. This matches the
            // rule in onPageSelected.
            if (ocvMap != null && ocvMap!!.pager == 1) {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.MAP).setColor(color).build()
            } else {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.MENU).setColor(color).build()
            }

        } catch (e: Exception) {
            // Any failure in theming, inflating or setting icons is only logged, and the menu may
            // then be left partly set up.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onViewInflated() {
        // Data is fetched on every creation, a restored one too, since the loaded map is not part
        // of the saved state.
        pager = findViewById(R.id.map_pager)
        // The toggle ignores clicks while loading is active.
        mAct.startLoading()
        build()
    }

    override fun onDestroy() {
        super.onDestroy()
        setHasOptionsMenu(false)
    }

    override fun onPause() {
        super.onPause()

        onSaveInstanceState(Bundle())
    }

    // Background thread used to fetch data
    fun build() {
        // The fetch runs off the main thread. A ThreadDeath, which Thread.stop raises, is only
        // logged, so a stopped fetch ends without error.
        val thread = Thread(Runnable {
            try {
                mAct.transactionCoordinator.execute(MapTask(object : ReturnDelegate<Vector<OCVMap>> {

                    // Stores the loaded map, marks cached favorites and binds the pager
                    override fun receive(value: Vector<OCVMap>?) {

                        // Only the first map is used. A null or empty result throws at this line.
                        ocvMap = value!![0]

                        try {
                            // Any failure here, such as nothing cached or a wrong type, is caught
                            // below and leaves every pin unfavorited.
                            val favs = mAct.transactionCoordinator.load("map", "favorites") as Vector<String>

                            // Each cached ID marks only the first pin with an equal pinID. For
                            // example, with favorites ["a"] and two pins both with ID "a", only
                            // the first one is marked.
                            for (fav in favs) {
                                for (pin in ocvMap!!.pins) {
                                    if (fav == pin.pinID) {
                                        pin.favorited = true
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            OCVLog.d("OCV - Caching Error", "No favorites cached, leaving all as unfavorited")
                        }

                        // Runs after the favorites are marked, so the pages get pins whose flags
                        // are already set.
                        bind()
                    }

                    override fun error(error: String) {
                        // On failure the fragment is removed and the message is shown to the user.
                        mAct.fragmentCoordinator.popBackStack()
                        mAct.displayToast(error)
                    }
                }, arguments))
            } catch (e: ThreadDeath) {
                OCVLog.v("OCV", "Thread Death")
            }
        })
        thread.start()
        // Registers the thread with the activity's network coordinator.
        mAct.networkCoordinator.addThread(thread)
    }

    fun bind() {

        // With only two pages, a limit of 1 keeps both pages alive together.
        pager.offscreenPageLimit = 1

        // Drop the saved child fragment states when the pager saves its state
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                if (bundle != null) {
                    bundle.putParcelableArray("states", null)
                }

                return bundle
            }

            override fun getItem(position: Int): Fragment {

                // The empty Fragment is only returned for positions other than 0 and 1, which
                // getCount never allows.
                var fragment = Fragment()

                when(position)
                {
                    // The map page also gets sexOffender, which is true whenever "name" is present
                    // in arguments.
                    0 -> fragment = MapViewFragment2.newInstance(
                            OCVArgs(Pair("ocvMap", ocvMap),
                                    Pair("sexOffender", arguments.get("name") != null)),
                            mAct
                    )
                    1 -> fragment = MapListFragment2.newInstance(OCVArgs(Pair("ocvMap", ocvMap)), mAct)
                }

                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence? {

                var pageTitle: CharSequence? = null

                when(position)
                {
                    0 -> pageTitle = "Map"
                    1 -> pageTitle = "List"
                }

                return pageTitle
            }

            override fun getCount(): Int = 2
        }


        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {


                val typedVal = TypedValue()
                mAct.theme.resolveAttribute(R.attr.foregroundColor, typedVal, true)
                val color = typedVal.data

                // Saving the page lets the next onCreateOptionsMenu pick the matching icon.
                if (ocvMap != null) ocvMap!!.pager = position

                if (position == 0)
                    menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.MENU).setColor(color).build()
                else
                    menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.MAP).setColor(color).build()
            }

            override fun onPageScrollStateChanged(state: Int) {  }
        })

        // "subtype" must be a String holding 0 or 1. A non-String fails the cast, and non-numeric
        // text makes parseInt throw NumberFormatException. For example, "1" opens the list page,
        // and the change fires onPageSelected, which sets the icon and ocvMap.pager.
        val targetPage = arguments.get("subtype") as String

        pager.currentItem = Integer.parseInt(targetPage)
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_main_frag
    }

    override fun onClick(v: View?) { }

    companion object {
        /**
         * The OCVArgs are stored as a Serializable under "args", and the activity is attached
         * before the fragment is returned.
         */
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val fragment = MapFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
