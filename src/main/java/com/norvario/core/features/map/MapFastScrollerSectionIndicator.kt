package com.norvario.core.features.map

import android.content.Context
import android.util.AttributeSet
import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator

/**
 * Shows the letter of the map list's rows in view.
 */
class MapFastScrollerSectionIndicator(context: Context, attrs: AttributeSet?) : SectionTitleIndicator<String>(context, attrs) {

    override fun setSection(section: String) {
        setTitleText(section)
    }
}
