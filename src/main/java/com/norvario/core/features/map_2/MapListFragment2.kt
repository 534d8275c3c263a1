/*
 * Shows a map's pins as a scrolling list with a first-letter fast scroller, a search-and-filter
 * dialog and a legend dialog. onViewInflated reads the OCVMap from the arguments, builds the
 * section tables (strings, indexes, positions) from all pins, and fills the list. onResume and
 * setUserVisibleHint fill it again later. Each fill goes through setupRecyclerViewWithPins, and
 * the callers pass ocvMap.filteredPins only when ocvMap.filtering is set and a result exists. The
 * search dialog writes its choices straight into the shared OCVMap, and its submit button stores
 * the filtered pins on the map so later fills reuse them.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.map.MapFastScrollerSectionIndicator
import com.norvario.core.models.MapFilterSpinnerFactory
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import net.steamcrafted.materialiconlib.MaterialIconView
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector

class MapListFragment2 : OCVFragment() {
    /**
     * Set once onViewInflated has loaded the map from the arguments. setUserVisibleHint fills the
     * list only after that.
     */
    private var initialized = false
    /**
     * strings holds each distinct first letter of the pin names, and indexes the same letters, both
     * in the order they were first met.
     */
    internal var strings: MutableSet<String> = LinkedHashSet()
    internal var indexes = ArrayList<String>()
    /**
     * Keyed by section index, valued by adapter position in the full markers list, and read by
     * getPositionForSection.
     */
    internal var positions = SparseIntArray()
    /**
     * Result of the last submit in the search dialog. It is replaced by a new Vector on each
     * submit and also stored in ocvMap.filteredPins.
     */
    var filteredMarkers: Vector<OCVMap.Pin>? = null
    /**
     * Every pin of the map, in map order. The section tables and each filtering pass start from
     * this list.
     */
    private lateinit var markers: Vector<OCVMap.Pin>
    private lateinit var ocvMap: OCVMap

    /**
     * Fills the list again each time the fragment becomes visible. The filtered pins are chosen
     * only when filtering is on and a result exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (initialized) {
                if (ocvMap.filtering && ocvMap.filteredPins != null) {
                    setupRecyclerViewWithPins(ocvMap.filteredPins!!)
                } else {
                    setupRecyclerViewWithPins(markers)
                }
            }
        }
    }

    /**
     * Wires the fast scroller and its letter indicator to the list, then installs a new MapAdapter
     * over pins. The adapter is not kept in a field; it receives the list view in its constructor.
     * Any exception while finding views or building the adapter is caught and dropped, so the list
     * keeps what it showed before.
     */
    fun setupRecyclerViewWithPins(pins: Vector<OCVMap.Pin>) {
        try {
            val list = findViewById<RecyclerView>(R.id.map_list)
            val scroller = findViewById<VerticalRecyclerViewFastScroller>(R.id.map_fast_scroller)
            val indicator = findViewById<MapFastScrollerSectionIndicator>(R.id.map_fast_scroller_section_title_indicator)
            indicator.setIndicatorBackgroundColor(CoordinatorActivity.appColor)
            scroller.setRecyclerView(list)
            scroller.setSectionIndicator(indicator)
            list.setOnScrollListener(scroller.onScrollListener)
            list.setLayoutManager(LinearLayoutManager(mAct))
            MapAdapter(mAct, list, pins, R.layout.map_item_v2)
        } catch (e: Exception) {
        }

    }

    override fun onViewInflated() {
        val foreground = TypedValue()
        // With resolveRefs true, references are followed, so data holds the final color value that
        // tints both icon buttons.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, foreground, true)
        val color = foreground.data
        val legendButton = findViewById<MaterialIconView>(R.id.legend_button)
        val searchButton = findViewById<MaterialIconView>(R.id.pin_search_button)
        mAct.updateBGToAppColor(findViewById<View>(R.id.button_container))
        legendButton.setColor(color)
        searchButton.setColor(color)
        // ocvMap and markers are lateinit, so when there are no arguments they stay unset and the
        // loop below throws on first access.
        if (arguments != null) {
            initialized = true
            ocvMap = arguments!!.get("ocvMap") as OCVMap
            markers = ocvMap.pins
        }
        // positions maps each section, the count of distinct initials seen before this pin, to the
        // position of its first pin. For names "Apple", "Avocado", "Bank" this gives put(0, 0) and
        // put(1, 2), with indexes ending as ["A", "B"].
        var i = 0
        for (pin in markers) {
            i++
            val originalSize = strings.size
            // The section is the name's first character as written, so "apple" and "Apple" fall
            // into different sections. A null or empty name throws.
            strings.add("" + pin.name!![0])
            if (strings.size != originalSize) {
                positions.put(originalSize, i - 1)
                indexes.add("" + pin.name!![0])
            }
        }

        // Same choice as in onResume and setUserVisibleHint: the filtered result is used only when
        // filtering is on and one exists.
        if (!ocvMap.filtering || ocvMap.filteredPins == null) {
            setupRecyclerViewWithPins(markers)
        } else {
            setupRecyclerViewWithPins(ocvMap.filteredPins!!)
        }
        // Builds a fresh search dialog on every tap, prefilled from ocvMap, so the dialog keeps
        // nothing of its own between openings.
        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val dialogLayout = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView
                mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.searchBar))
                mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search_cancel))
                mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search_clear))
                mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search))
                val searchTextView = dialogLayout.findViewById<TextView>(R.id.search)
                val countySelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
                val citySelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
                val tagSelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)
                val typeSelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_type_select)
                val favoritesSwitch = dialogLayout.findViewById<SwitchCompat>(R.id.map_search_favorites)
                val startDateSelector = dialogLayout.findViewById<Button>(R.id.map_search_start)
                val endDateSelector = dialogLayout.findViewById<Button>(R.id.map_search_end)
                val clearButton = dialogLayout.findViewById<Button>(R.id.map_search_clear)
                val cancelButton = dialogLayout.findViewById<Button>(R.id.map_search_cancel)
                val submitButton = dialogLayout.findViewById<Button>(R.id.map_search)
                searchTextView.text = ocvMap.filter
                searchTextView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Each keystroke is written to ocvMap.filter at once, so the typed text is
                        // kept even when the dialog is cancelled or cleared.
                        ocvMap.filter = s.toString()
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                // One factory, given the map's filters, types and tags, builds the county, type
                // and tag spinners. Its listener rebuilds the city spinner.
                val spinnerFactory = MapFilterSpinnerFactory(mAct)
                        .setLayoutId(R.layout.check_spinner_item)
                        .setFilters(ocvMap.filters)
                        .setTypes(ocvMap.pinTypes)
                        .setTags(ocvMap.tags)
                        .setListener(object : Delegate {
                            // When the factory calls back, the city spinner is rebuilt from
                            // ocvMap.getSecondaryFilters(). Its container is shown only while at
                            // least one primary filter is checked, and is hidden when none is.
                            override fun execute() {
                                citySelector.setAdapter(MapFilterSpinnerFactory(mAct)
                                        .setLayoutId(R.layout.check_spinner_item)
                                        .setFilters(ocvMap.getSecondaryFilters())
                                        .generateFilter())
                                var selected = false
                                for (filter in ocvMap.filters) {
                                    if (filter.checked)
                                        selected = true
                                }
                                val cityContainer = dialogLayout.findViewById<RelativeLayout>(R.id.map_search_city_container)
                                cityContainer.setVisibility(
                                        if (selected)
                                            View.VISIBLE
                                        else
                                            View.GONE
                                )
                            }
                        })
                countySelector.setAdapter(spinnerFactory.generateFilter())
                typeSelector.setAdapter(spinnerFactory.generateType())
                tagSelector.setAdapter(spinnerFactory.generateTag())
                favoritesSwitch.isChecked = ocvMap.searchFavorites
                // The favorites flag is written to ocvMap as soon as it is toggled, before any
                // submit.
                favoritesSwitch.setOnCheckedChangeListener { _, isChecked ->
                    ocvMap.searchFavorites = isChecked
                }
                // A bound of 0 means unset, so the button keeps its layout text. Any other value
                // is shown as month/day/year.
                if (ocvMap.minDate != 0L) {
                    startDateSelector.setText(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(ocvMap.minDate))
                }
                if (ocvMap.maxDate != 0L) {
                    endDateSelector.setText(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(ocvMap.maxDate))
                }
                startDateSelector.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val fragMan = mAct.fragmentCoordinator.getManager()
                        // A picker opens only when no fragment tagged "date" is found, and the new
                        // picker is shown under that same tag.
                        if (fragMan.findFragmentByTag("date") == null) {
                            val dpd = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
                                override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                    val date = Calendar.getInstance()
                                    // Cleared first, so the stored bound is the start of the
                                    // chosen day. monthOfYear is 0-based, as Calendar expects.
                                    date.clear()
                                    date.set(year, monthOfYear, dayOfMonth)
                                    ocvMap.minDate = date.timeInMillis
                                    startDateSelector.setText(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                            .format(ocvMap.minDate))
                                }
                            })
                            // The start picker is capped at the chosen end date when one is set.
                            // With maxDate 0 it has no cap.
                            val maxDate = Calendar.getInstance()
                            maxDate.timeInMillis = ocvMap.maxDate
                            if (ocvMap.maxDate > 0L)
                                dpd.setMaxDate(maxDate)
                            dpd.setStyle(R.style.OCVDefaultDialog, 0)
                            dpd.show(mAct.supportFragmentManager, "date")
                        }
                    }
                })
                endDateSelector.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val fragMan = mAct.fragmentCoordinator.getManager()
                        if (fragMan.findFragmentByTag("date") == null) {
                            val dpd = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
                                override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                    val date = Calendar.getInstance()
                                    // Unlike the start picker, this Calendar is not cleared, so
                                    // the stored end bound carries the current time of day on the
                                    // chosen date.
                                    date.set(year, monthOfYear, dayOfMonth)
                                    ocvMap.maxDate = date.timeInMillis
                                    endDateSelector.setText(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                            .format(ocvMap.maxDate))
                                }
                            })
                            // Mirrors the start picker: the earliest selectable day is the chosen
                            // start date when one is set.
                            val minDate = Calendar.getInstance()
                            minDate.timeInMillis = ocvMap.minDate
                            if (ocvMap.minDate > 0L)
                                dpd.setMinDate(minDate)
                            dpd.setStyle(R.style.OCVDefaultDialog, 0)
                            dpd.show(mAct.supportFragmentManager, "date")
                        }

                    }
                })
                // Unchecks every primary, secondary, type and tag entry, and resets the favorites
                // flag and both dates. The search text in ocvMap.filter and ocvMap.filteredPins
                // are left as they are. Because filtering is now false, later fills show all pins.
                clearButton.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                ocvMap.filtering = false
                                val filterIterator = ocvMap.filters.iterator()
                                val typeIterator = ocvMap.pinTypes.iterator()
                                val tagIterator = ocvMap.tags.iterator()
                                while (filterIterator.hasNext()) {
                                    val filter = filterIterator.next()
                                    val secondaryIterator = filter.filterSecondary.iterator()
                                    filter.checked = false
                                    while (secondaryIterator.hasNext()) {
                                        val secondaryFilter = secondaryIterator.next()
                                        secondaryFilter.checked = false
                                    }
                                }
                                while (typeIterator.hasNext()) {
                                    val pinType = typeIterator.next()
                                    pinType.checked = false
                                }
                                while (tagIterator.hasNext()) {
                                    val tag = tagIterator.next()
                                    tag.checked = false
                                }
                                ocvMap.searchFavorites = false
                                ocvMap.minDate = 0L
                                ocvMap.maxDate = 0L
                                OCVDialog.dismiss()
                                // Reopen the search dialog with the cleared state
                                searchButton.callOnClick()
                            }
                        }
                )
                // Does the same reset as the clear button but only dismisses the dialog. The list
                // on screen is not filled again here, so it keeps the last filtered result until
                // the next onResume or visibility change.
                cancelButton.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                ocvMap.filtering = false
                                val filterIterator = ocvMap.filters.iterator()
                                val typeIterator = ocvMap.pinTypes.iterator()
                                val tagIterator = ocvMap.tags.iterator()
                                while (filterIterator.hasNext()) {
                                    val filter = filterIterator.next()
                                    val secondaryIterator = filter.filterSecondary.iterator()
                                    filter.checked = false
                                    while (secondaryIterator.hasNext()) {
                                        val secondaryFilter = secondaryIterator.next()
                                        secondaryFilter.checked = false
                                    }
                                }
                                while (typeIterator.hasNext()) {
                                    val pinType = typeIterator.next()
                                    pinType.checked = false
                                }
                                while (tagIterator.hasNext()) {
                                    val tag = tagIterator.next()
                                    tag.checked = false
                                }
                                ocvMap.searchFavorites = false
                                ocvMap.minDate = 0L
                                ocvMap.maxDate = 0L
                                OCVDialog.dismiss()
                            }

                        })
                // Runs each pin through the checks in order: text, primary and secondary filters,
                // type, tags, then dates and favorites. A pin is skipped at the first check it
                // fails. The pins that pass are stored on the map and shown at once.
                submitButton.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                ocvMap.filtering = true
                                filteredMarkers = Vector()
                                for (pin in markers) {
                                    // The iterators are created anew for each pin because the
                                    // loops below use them up.
                                    val filterIterator = ocvMap.filters.iterator()
                                    val typeIterator = ocvMap.pinTypes.iterator()
                                    val tagIterator = ocvMap.tags.iterator()
                                    var matchesPrimaryTag = false
                                    var matchesPrimaryNull = true
                                    var matchesSecondaryTag = false
                                    var matchesSecondaryNull = true
                                    var matchesType = true
                                    var matchesTag = true
                                    // Text match is a case-insensitive substring test on name,
                                    // description and address, and passing any one of the three is
                                    // enough. A null name, description, address or filter throws.
                                    if (!(pin.name!!.toLowerCase().contains(
                                                    ocvMap.filter!!.toLowerCase())
                                            || pin.description!!.toLowerCase().contains(
                                                    ocvMap.filter!!.toLowerCase())
                                            || pin.address!!.toLowerCase().contains(
                                                    ocvMap.filter!!.toLowerCase()))) {
                                        continue
                                    }
                                    // matchesPrimaryNull stays true only while no checked primary
                                    // filter is met. Only the secondary filters of the checked
                                    // primary filter that matches the pin's primaryFilter are
                                    // examined. The scan stops at the first secondary match.
                                    while (filterIterator.hasNext()) {
                                        val filter = filterIterator.next()
                                        val secondaryIterator = filter.filterSecondary.iterator()
                                        if (filter.checked) {
                                            matchesPrimaryNull = false
                                        }
                                        if (filter.checked && pin.primaryFilter == filter.name) {
                                            matchesPrimaryTag = true
                                            while (secondaryIterator.hasNext()) {
                                                val secondaryFilter = secondaryIterator.next()
                                                if (secondaryFilter.checked) {
                                                    matchesSecondaryNull = false
                                                }

                                                if (secondaryFilter.checked && pin.secondaryFilter == secondaryFilter.name) {
                                                    matchesSecondaryTag = true
                                                    break
                                                }
                                            }
                                            if (matchesSecondaryTag) {
                                                break
                                            }
                                        }
                                    }
                                    // With nothing checked at a filter level, every pin passes that level
                                    if (!matchesSecondaryTag) {
                                        // Example: county A is checked with city X checked, and
                                        // the pin is in A with secondary Y. matchesPrimaryTag is
                                        // true but matchesSecondaryNull is false, so the pin is
                                        // dropped. Had no city under A been checked, the pin would
                                        // pass. A pin in an unchecked county B is dropped whenever
                                        // A is checked.
                                        if (matchesPrimaryNull) {
                                            matchesPrimaryTag = true
                                            matchesSecondaryTag = true
                                        } else if (matchesSecondaryNull) {
                                            matchesSecondaryTag = true
                                        }
                                    }
                                    if (!matchesPrimaryTag || !matchesSecondaryTag) {
                                        continue
                                    }
                                    // Same pattern as the filters: any checked type clears
                                    // matchesType, and a checked type equal to pin.pinTypeName
                                    // restores it and stops the scan. Example: Park is checked and
                                    // Trail is not, so a Trail pin ends false and is dropped.
                                    while (typeIterator.hasNext()) {
                                        val pinType = typeIterator.next()
                                        if (pinType.checked) {
                                            matchesType = false
                                        }
                                        if (pinType.checked && pin.pinTypeName == pinType.name) {
                                            matchesType = true
                                            break
                                        }
                                    }
                                    if (!matchesType) {
                                        continue
                                    }
                                    // The labelled break leaves both loops on the first checked
                                    // tag found in the pin's tags. Any checked tag clears
                                    // matchesTag, so a pin whose tag list is empty is left out
                                    // when tags are checked. A null tag list throws.
                                    tagSearch@ while (tagIterator.hasNext()) {
                                        val tag = tagIterator.next()
                                        if (tag.checked) {
                                            matchesTag = false
                                        }
                                        for (pinTag in pin.tags!!) {
                                            if (tag.checked && pinTag == tag.name) {
                                                matchesTag = true
                                                break@tagSearch
                                            }
                                        }
                                    }
                                    if (!matchesTag) {
                                        continue
                                    }
                                    // maxDate 0 means no upper bound. With minDate 0, any pin
                                    // whose startDate is not negative passes the lower bound. The
                                    // favorites test passes every pin while searchFavorites is
                                    // off, and only favorited pins while it is on.
                                    if (pin.startDate >= ocvMap.minDate &&
                                            (ocvMap.maxDate == 0L || pin.endDate <= ocvMap.maxDate) &&
                                            (!ocvMap.searchFavorites or (ocvMap.searchFavorites and pin.favorited))) {
                                        filteredMarkers!!.add(pin)
                                    }

                                }
                                // Stored on the map so that onResume and setUserVisibleHint show
                                // this result again.
                                ocvMap.filteredPins = filteredMarkers
                                setupRecyclerViewWithPins(ocvMap.filteredPins!!)
                                OCVDialog.dismiss()
                            }

                        })
                OCVDialog.createDialog(mAct, "Search & Filter", dialogLayout)
            }
        })
        // Shows every pin type of the map with its marker icon in a dialog. The adapter is created
        // inline and not stored; it is handed the list view in its constructor.
        legendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val dialogLayout = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_legend, null, false) as ScrollView
                val list = dialogLayout.findViewById<RecyclerView>(R.id.dialog_map_legend_container)
                list.setLayoutManager(LinearLayoutManager(mAct))
                object : BaseAdapter<LegendViewHolder, OCVMap.PinType>(mAct, list, ocvMap.pinTypes, R.layout.map_legend_item) {
                    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
                        return LegendViewHolder(getView(parent))
                    }

                    override fun onBind(holder: LegendViewHolder, item: OCVMap.PinType, position: Int) {
                        holder.name.text = item.name
                        holder.icon.setImageBitmap(OCVMap.PinType.getMarker(item, resources))
                    }
                }
                OCVDialog.createDialog(mAct, "Legend", dialogLayout)
            }
        })
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_list
    }

    override fun onClick(v: View) {
    }

    /**
     * Fills the list on every resume from the current map state. ocvMap must already have been set
     * by onViewInflated.
     */
    override fun onResume() {
        super.onResume()
        if (!ocvMap.filtering || ocvMap.filteredPins == null) {
            setupRecyclerViewWithPins(markers)
        } else {
            setupRecyclerViewWithPins(ocvMap.filteredPins!!)
        }
    }

    /**
     * Binds pins to rows and answers the fast scroller as a SectionIndexer. The section tables
     * come from the fragment's fields, which are built from all markers rather than from the items
     * this adapter shows.
     */
    private inner class MapAdapter(context: Context, recyclerView: RecyclerView, items: Vector<OCVMap.Pin>, layoutId: Int) : BaseAdapter<MapListViewHolder, OCVMap.Pin>(context, recyclerView, items, layoutId), SectionIndexer {

        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapListFragment2.MapListViewHolder {
            return MapListViewHolder(getView(parent))
        }

        override fun onBind(holder: MapListFragment2.MapListViewHolder, item: OCVMap.Pin, position: Int) {
            holder.title.text = item.name
            // Visibility is set to VISIBLE before the check because row views are reused. Without
            // it, a row hidden for one pin would stay hidden for the next.
            holder.address.visibility = View.VISIBLE
            if (item.address == null || item.address?.isBlank()!!) {
                holder.address.visibility = View.GONE
            }
            holder.address.text = item.address
            // A date line appears only when startDate is positive, as "start - end" in the long
            // format with time. Otherwise it is hidden.
            if (item.startDate > 0L) {
                holder.date.visibility = View.VISIBLE
                val formatter = SimpleDateFormat("MMMM dd, yyyy @ h:mm aa", Locale.getDefault())
                holder.date.text = formatter.format(item.startDate) + " - " + formatter.format(item.endDate)
            } else {
                holder.date.visibility = View.GONE
            }
            holder.subtitle.visibility = View.VISIBLE
            if (item.subtitle == null || item.subtitle?.isBlank()!!) {
                holder.subtitle.visibility = View.GONE
            }
            holder.subtitle.text = item.subtitle
            // The row icon is the marker of the pin's type, looked up on the map by pinTypeName.
            holder.image.setImageBitmap(
                    OCVMap.PinType.getMarker(
                            ocvMap.getPinType(item.pinTypeName),
                            resources
                    )
            )
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens the detail fragment with this fragment's header, the tapped pin and
                    // the whole map as arguments.
                    mAct.fragmentCoordinator.newFragment(
                            MapDetailViewFragment2.newInstance(
                                    OCVArgs(
                                            Pair<String, Serializable>("title", header),
                                            Pair<String, Serializable>("item", item),
                                            Pair<String, Serializable>("map", ocvMap)
                                    )
                            , mAct)
                    , true)
                }
            })
        }

        /**
         * Copies strings into an array in insertion order. Section i is therefore the i-th initial
         * first met, and it lines up with indexes and with the keys of positions.
         */
        override fun getSections(): Array<String> {
            val sections = Array(strings.size) { "" }
            var pos = 0
            val strIterator = strings.iterator()
            while (strIterator.hasNext()) {
                val section = "" + strIterator.next()
                sections[pos] = section
                pos++
            }
            return sections
        }

        /**
         * Returns the adapter position stored for the section. SparseIntArray.get gives 0 for an
         * index never stored. The positions count through the full markers list.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            return positions.get(sectionIndex)
        }

        /**
         * Positions past the end are clamped to the last item, and an empty list gives -1.
         * Otherwise the result is the index of the item's first character in indexes. Example:
         * with indexes ["A", "B"], "Bank" gives 1. A letter that is absent, or a null name (which
         * becomes "null"), gives -1.
         */
        override fun getSectionForPosition(position: Int): Int {
            var posSave = position
            if (posSave >= items.size) {
                posSave = items.size - 1
            }
            return if (items.size == 0) {
                -1
            } else indexes.indexOf("" + items.get(posSave).name?.get(0))
        }

    }

    /**
     * Holds the views of one pin row, which bindViews looks up from the row layout.
     */
    private inner class MapListViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var title: TextView
        lateinit var subtitle: TextView
        lateinit var address: TextView
        lateinit var date: TextView
        lateinit var image: ImageView

        override fun bindViews() {
            title = findViewById(R.id.map_list_item_title)
            subtitle = findViewById(R.id.map_list_item_subtitle)
            address = findViewById(R.id.map_list_item_addr)
            date = findViewById(R.id.map_list_item_date)
            image = findViewById(R.id.map_list_item_pin)
        }

    }

    /**
     * Holds one legend row. bindViews fills icon and name from the row view.
     */
    inner class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var name: TextView
        lateinit var icon: ImageView

        override fun bindViews() {
            icon = itemView.findViewById(R.id.legend_pin_icon)
            name = itemView.findViewById(R.id.legend_pin_name)

        }

    }

    companion object {
        /**
         * Creates the fragment for the given activity and stores args in its arguments Bundle
         * under the key "args".
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = MapListFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
