/*
 * A Runnable that passes the "feed" value to MapParser2. On success, it turns each parsed MapItem2
 * into an OCVMap.Pin and merges that item's pin type, sort values and tags into the map's lists,
 * skipping entries that are already there. The caller's delegate receives a one-element Vector
 * holding the map, or the parser's error text unchanged.
 */
package com.norvario.core.features.map_2

import com.norvario.core.models.MapItem2
import com.norvario.core.models.OCVMap
import com.norvario.core.parsers.MapParser2
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.util.Vector

/**
 * Fetches the map feed named under "feed" and hands back one OCVMap: a pin per place, and the
 * distinct pin types, filters (each primary holding its own secondaries) and tags. A feed that
 * can't be read hands back the error text.
 */
class MapTask(private val delegate: ReturnDelegate<Vector<OCVMap>>, private val args: OCVArgs) : Runnable {

    override fun run() {
        val feed = args["feed"] as String
        MapParser2.parse(null, null, object : ReturnDelegate<Vector<MapItem2>> {
            override fun receive(value: Vector<MapItem2>) {
                val map = OCVMap(feed)
                for (item in value) {
                    map.pins.add(pin(item))
                    add(map, item)
                }
                // The delegate takes a Vector, so the single map is wrapped in one.
                delegate.receive(Vector(listOf(map)))
            }

            override fun error(humanError: String) {
                delegate.error(humanError)
            }
        }, feed)
    }

    private fun pin(item: MapItem2): OCVMap.Pin {
        val pin = OCVMap.Pin()
        pin.name = item.title
        pin.subtitle = item.subtitle
        pin.address = item.address
        pin.description = item.description
        pin.latitude = item.lat
        pin.longitude = item.lon
        pin.startDate = item.startDate
        pin.endDate = item.endDate
        pin.directions = item.isDirections
        pin.pinID = item.pinID
        pin.facebookLink = item.fbLink
        pin.twitterHandle = item.twitHandle
        // Items without a map pin or sort get empty strings, so these three fields are never null.
        pin.pinTypeName = item.mapPin?.title ?: ""
        pin.primaryFilter = item.primarySort?.value ?: ""
        pin.secondaryFilter = item.secondarySort?.value ?: ""
        // Only the tag names are kept; the values in the tags map are dropped.
        pin.tags = Vector(item.tags.keys)
        item.phoneList.forEach { pin.phones.add(contact(it.name, it.number, OCVMap.ContactInfo.DataType.PHONE)) }
        item.emailList.forEach { pin.emails.add(contact(it.name, it.email, OCVMap.ContactInfo.DataType.EMAIL)) }
        item.links.forEach { pin.links.add(contact(it.name, it.link, OCVMap.ContactInfo.DataType.LINK)) }
        // images and thumbs are paired by index. The loop follows images, so thumbs must be at
        // least as long or thumbs[i] throws.
        for (i in item.images.indices) {
            pin.images.add(OCVMap.Image().apply { large = item.images[i]; small = item.thumbs[i] })
        }
        // Each extra's key and value become one Extra, in the map's iteration order.
        item.extras.forEach { (k, v) -> pin.extras.add(OCVMap.Extra().apply { name = k; value = v }) }
        return pin
    }

    private fun contact(name: String, data: String, type: OCVMap.ContactInfo.DataType) =
            OCVMap.ContactInfo().apply { this.name = name; this.data = data; dataType = type }

    private fun add(map: OCVMap, item: MapItem2) {
        item.mapPin?.let { type ->
            if (map.pinTypes.none { it.name == type.title }) {
                map.pinTypes.add(OCVMap.PinType().apply {
                    name = type.title
                    // The colour text is compared to the enum constant names ignoring case; when
                    // nothing matches, the PinType keeps its default pinColor.
                    pinColor = OCVMap.PinType.PinColors.values().firstOrNull { it.name.equals(type.pinColor, true) } ?: pinColor
                })
            }
        }
        item.primarySort?.let { sort ->
            OCVMap.Filter.primaryTitle = sort.name
            // The primary is found by value, or created and added, so all items sharing a value
            // share one Filter.
            val primary = map.filters.firstOrNull { it.name == sort.value }
                    ?: OCVMap.Filter().apply { name = sort.value }.also { map.filters.add(it) }
            item.secondarySort?.let { secondary ->
                OCVMap.Filter.secondaryTitle = secondary.name
                // Secondaries are de-duplicated only within their own primary. For example, items
                // (A, x), (A, x) and (B, x) give A with [x] and B with [x].
                if (primary.filterSecondary.none { it.name == secondary.value }) {
                    primary.filterSecondary.add(OCVMap.Filter().apply { name = secondary.value })
                }
            }
        }
        for (tag in item.tags.keys) {
            // Tags are de-duplicated by name across all items with a linear search, so the order
            // is that of first appearance.
            if (map.tags.none { it.name == tag }) {
                map.tags.add(OCVMap.Tag().apply { name = tag })
            }
        }
    }
}
