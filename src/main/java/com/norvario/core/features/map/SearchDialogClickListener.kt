/*
 * Opens the map's search and filter dialog and fills each control from the fragment's OCVMap
 * state: the text filter, county, type and tag spinners, the favorites switch and the date range.
 * Each control's listener receives this object, so they all read and change the same OCVMap
 * through the fragment property exposed for FilterPanelBinder. The apply button runs
 * SearchApplyClickListener. It clears the map, rebuilds filteredPins from the fragment's markers,
 * reclusters them and dismisses the dialog.
 */
package com.norvario.core.features.map

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.MapFilterSpinnerFactory
import java.text.SimpleDateFormat
import java.util.Locale
import net.steamcrafted.materialiconlib.MaterialIconView

internal class SearchDialogClickListener(override val fragment: MapViewFragment2, private val searchButton: MaterialIconView) :
    View.OnClickListener, FilterPanelBinder {
    /**
     * Exposes the search icon view under the name FilterPanelBinder expects.
     */
    override val searchbutton: View get() = searchButton

    override fun onClick(v: View) {
        val dialogLayout = LayoutInflater.from(fragment.mAct)
            .inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView
        // The search bar and the three action buttons take the app colour as their background.
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.searchBar))
        //style buttons
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search_cancel))
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search_clear))
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.map_search))

        val textSearch = dialogLayout.findViewById<TextView>(R.id.search)
        val countySelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
        val citySelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
        val tagSelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)
        val typeSelector = dialogLayout.findViewById<AppCompatSpinner>(R.id.map_search_type_select)
        val favoriteSwitch = dialogLayout.findViewById<SwitchCompat>(R.id.map_search_favorites)
        val startButton = dialogLayout.findViewById<Button>(R.id.map_search_start)
        val endButton = dialogLayout.findViewById<Button>(R.id.map_search_end)
        val clearButton = dialogLayout.findViewById<Button>(R.id.map_search_clear)
        val cancelButton = dialogLayout.findViewById<Button>(R.id.map_search_cancel)
        val applyButton = dialogLayout.findViewById<Button>(R.id.map_search)
        // The saved filter string is set before the watcher is added, so this prefill never
        // reaches SearchTextWatcher.
        textSearch.text = fragment.ocvMap.filter
        textSearch.addTextChangedListener(SearchTextWatcher(this))

        // One factory holding filters, types and tags yields all three adapters.
        // CitySpinnerDelegate is registered as its listener and, when run, rebuilds the city
        // spinner from the secondary filters.
        val factory = MapFilterSpinnerFactory(fragment.mAct)
            .setLayoutId(R.layout.check_spinner_item)
            .setFilters(fragment.ocvMap.filters)
            .setTypes(fragment.ocvMap.pinTypes)
            .setTags(fragment.ocvMap.tags)
            .setListener(CitySpinnerDelegate(this, citySelector, dialogLayout))
        countySelector.adapter = factory.generateFilter()
        typeSelector.adapter = factory.generateType()
        tagSelector.adapter = factory.generateTag()
        // The switch is set before its listener is attached, so the initial value is not reported
        // as a change.
        favoriteSwitch.isChecked = fragment.ocvMap.searchFavorites
        favoriteSwitch.setOnCheckedChangeListener(FavoritesCheckedListener(this))
        // A minDate of 0L means no start date, and the button keeps its layout text. Otherwise the
        // stored milliseconds are shown as MM/dd/yyyy in the default locale.
        if (fragment.ocvMap.minDate != 0L) {
            startButton.text =
                SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                    .format(fragment.ocvMap.minDate)
        }
        // The end date follows the same rule. During apply, a maxDate of 0L likewise means no
        // upper bound on pin end dates.
        if (fragment.ocvMap.maxDate != 0L) {
            endButton.text =
                SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                    .format(fragment.ocvMap.maxDate)
        }


        // Each date picker listener also receives its own button, not only this object.
        startButton.setOnClickListener(StartDatePickerClickListener(this, startButton))
        endButton.setOnClickListener(EndDatePickerClickListener(this, endButton))
        clearButton.setOnClickListener(ResetFiltersClickListener(this))
        cancelButton.setOnClickListener(ResetFiltersAndClusterClickListener(this))
        applyButton.setOnClickListener(SearchApplyClickListener(this))

        // The dialog is shown only after every control is filled and wired.
        OCVDialog.createDialog(fragment.mAct, "Search & Filter", dialogLayout)
    }
}
