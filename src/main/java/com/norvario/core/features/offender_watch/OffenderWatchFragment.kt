/*
 * Shows an offender-watch feed as a two-page pager, with a map page and a list page, and an
 * options menu item that flips between them. Once the view is inflated, the fragment puts the
 * activity into its loading state and parses the feed named in its arguments on a background
 * thread. The first parsed pin is kept apart as county and the rest become pins. bind then
 * installs an adapter whose map page gets pins plus county and whose list page gets only pins. A
 * parse error pops the back stack and shows the message as a toast instead.
 */
package com.norvario.core.features.offender_watch

import android.os.Bundle
import android.os.Parcelable
import android.os.Process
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
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.parsers.OffenderWatchParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class OffenderWatchFragment : OCVFragment() {
    /**
     * Set in onViewInflated; the options menu can be built before that, so the menu code checks
     * isInitialized before reading it.
     */
    private lateinit var pager: ViewPager
    private lateinit var subtype: String
    /**
     * Filled by the parse callback; pins and county must both be set before bind builds pages from
     * them.
     */
    lateinit var pins: Vector<OffenderWatchPin>
    lateinit var county: OffenderWatchPin

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = OffenderWatchFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is not called and the map/list toggle never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onViewInflated() {
        // Every creation starts the feed fetch, a restored one too, since the pins are not part of
        // the saved state.
        pager = findViewById<ViewPager>(R.id.map_pager)
        mAct.startLoading()
        build()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()
            // Resolves the theme's foregroundColor so the menu icons are tinted to match it.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data
            MaterialMenuInflater
                .with(this.context)
                .setDefaultColor(color)
                .inflate(R.menu.menu_offender_watch_toggle, menu)

            // Flips the pager between page 0 (map) and page 1 (list), and the title always names
            // the page a click would switch to: on the map it reads "List". Clicks do nothing
            // while the activity reports loading.
            val listener = MenuItem.OnMenuItemClickListener { item ->
                if (item.itemId == R.id.offender_watch_view_toggle) { // Update view
                    if (!mAct.isLoading) {
                        if (pager.currentItem == 0) {
                            pager.currentItem = 1
                            val menuItem = menu.findItem(R.id.offender_watch_view_toggle)
                            menuItem.title = "Map"
                        } else {
                            pager.currentItem = 0
                            val menuItem = menu.findItem(R.id.offender_watch_view_toggle)
                            menuItem.title = "List"
                        }
                    }
                }
                // Returning false leaves the click unconsumed, so normal options item handling
                // still runs.
                false
            }

            // Makes the title match the current page when the menu is rebuilt; with no pager yet,
            // the map page is assumed.
            if (!::pager.isInitialized || pager.currentItem == 0) menu.findItem(R.id.offender_watch_view_toggle).setTitle("List")
            else menu.findItem(R.id.offender_watch_view_toggle).setTitle("Map")

            menu.findItem(R.id.offender_watch_view_toggle).setOnMenuItemClickListener(listener)
        } catch (e: Exception) {
            // Any failure while inflating or wiring the menu is only logged, and the toggle may
            // then be missing.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onClick(v: View?) {}

    fun build() {
        // Read here on the calling thread, so subtype is set before any page is created.
        subtype = arguments["subtype"] as String
        val thread = Thread {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            OffenderWatchParser.parse(object : ReturnDelegate<Vector<OffenderWatchPin>> {
                override fun receive(output: Vector<OffenderWatchPin>?) {
                    // Worked case: a feed of 5 pins leaves county holding the first and pins
                    // holding the other 4.
                    pins = output!!
                    // Pop off and remove the first pin for the county summary
                    county = pins.firstElement()
                    pins.removeAt(0)
                    bind()
                }

                override fun error(e: String) {
                    // On a parse error the fragment removes itself from the back stack and then
                    // shows the parser's message.
                    mAct.fragmentCoordinator.popBackStack()
                    mAct.displayToast(e)
                }
            }, arguments["feed"] as String)
        }
        thread.start()
        mAct.networkCoordinator.addThread(thread)
    }

    fun bind() {
        pager.offscreenPageLimit = 0

        // Position 0 is the map page and is the only one given county; any other position is the
        // list page. Both pages get formDetailID and formAutofillFieldId copied from this
        // fragment's arguments.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> OffenderWatchViewFragment.newInstance(OCVArgs(
                        Pair("pins", pins),
                        Pair("subtype", subtype),
                        Pair("county", county),
                        Pair("formDetailID", arguments["formDetailID"]),
                        Pair("formAutofillFieldId", arguments["formAutofillFieldId"])
                    ), mAct)
                    else -> OffenderWatchListFragment.newInstance(OCVArgs(
                        Pair("pins", pins),
                        Pair("subtype", subtype),
                        Pair("formDetailID", arguments["formDetailID"]),
                        Pair("formAutofillFieldId", arguments["formAutofillFieldId"])
                    ), mAct)
                }
            }

            // Two pages, matching the 0/1 indices the menu toggle switches between and the titles
            // below.
            override fun getCount(): Int = 2

            // Drop the saved page states so they are not restored
            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                bundle?.putParcelableArray("states", null)
                return bundle
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> return "Map"
                    1 -> return "List"
                }
                return null
            }
        }
    }

    override fun setLayoutID() {
        // This layout must contain map_pager, which onViewInflated looks up.
        layoutID = R.layout.offender_watch_frag
    }
}
