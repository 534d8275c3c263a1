package com.norvario.core.features.map

import android.view.View
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap
import java.util.Vector

internal class SearchApplyClickListener(private val owner: SearchDialogClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Wipe the drawn markers and start an empty result set, so pins from an earlier search
        // never carry over.
        owner.fragment.gMap?.clear()
        owner.fragment.ocvMap.filtering = true
        owner.fragment.ocvMap.filteredPins = Vector()
        for(pin: OCVMap.Pin in owner.fragment.markers){

            // we always need to do three checks here:
            // check if the filter applies to our pin
            var filtered = false
            var secondary_filtered = false
            var type_filtered = false
            var tag_filtered = false
            var filter_all = true
            var secondary_all = true
            var type_all = true
            var tag_all = true
            var loop_filter = owner.fragment.ocvMap.filters.iterator()
            var loop_type = owner.fragment.ocvMap.pinTypes.iterator()
            var loop_tag = owner.fragment.ocvMap.tags.iterator()

            // if the pin was user generated, no matter what we want to add it to
            // the user filter, so that we will show user generated pins, once
            if(pin.pinTypeName == "userGenerated"){
                owner.fragment.ocvMap.filteredPins!!.add(pin)
                continue
            }


            // Case-insensitive substring match on name, description or address. An empty search
            // text matches every pin; pins that fail here are dropped.
            if(pin.name.toLowerCase().contains(owner.fragment.ocvMap.filter.toLowerCase()) ||
                    pin.description.toLowerCase().contains(owner.fragment.ocvMap.filter.toLowerCase()) ||
                    pin.address.toLowerCase().contains(owner.fragment.ocvMap.filter.toLowerCase())){
                var loop_secondary: Iterator<OCVMap.Filter>

                // Only the secondary filters of the checked primary filter that matches this pin's
                // primaryFilter are looked at.
                for (filter in loop_filter) {
                    loop_secondary = filter.filterSecondary.iterator()
                    if (filter.checked) filter_all = false
                    if (filter.checked && pin.primaryFilter == filter.name) {
                        filtered = true
                        for (secondaryFilter in loop_secondary) {
                            if (secondaryFilter.checked) secondary_all = false
                            if (secondaryFilter.checked && pin.secondaryFilter == secondaryFilter.name) {
                                secondary_filtered = true
                                break
                            }
                        }
                        if(secondary_filtered) break
                    }
                }
                // nothing checked means everything passes
                filtered = filtered or filter_all
                // Secondary passes when no primary filter is checked, or the matching primary has
                // no checked secondary filter.
                secondary_filtered = secondary_filtered or filter_all or secondary_all

                for(type in loop_type){
                    if(type.checked) type_all = false
                    if(type.checked && pin.pinTypeName == type.name){
                        type_filtered = true
                        break
                    }
                }
                // With no checked pin type, every type passes.
                type_filtered = type_filtered or type_all


                // With a checked tag, a pin passes only when one of its tags is checked, so a pin
                // with no tags is left out.
                for(tag in loop_tag){
                    if(tag.checked) tag_all = false
                    for(pinTag in pin.tags){
                        if(tag.checked && pinTag == tag.name){
                            tag_filtered = true
                            break
                        }
                    }
                    if(tag_filtered) break
                }

                tag_filtered = tag_filtered or tag_all


                // A maxDate of 0 means no upper bound. With searchFavorites on, only favorited
                // pins are kept.
                if(    filtered && secondary_filtered && type_filtered && tag_filtered &&
                        pin.startDate >= owner.fragment.ocvMap.minDate &&
                        !(owner.fragment.ocvMap.maxDate != 0L && pin.endDate > owner.fragment.ocvMap.maxDate) &&
                        !(owner.fragment.ocvMap.searchFavorites and !pin.favorited)){
                    owner.fragment.ocvMap.filteredPins!!.add(pin)
                }
            }

        }
        // Rebuild the clusters from the filtered pins only, then close the search dialog.
        owner.fragment.setUpClusterer(owner.fragment.gMap,owner.fragment.ocvMap.filteredPins!!)
        OCVDialog.dismiss()
    }
}
