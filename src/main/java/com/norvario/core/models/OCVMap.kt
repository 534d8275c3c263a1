/*
 * Holds a map feed as serializable data (tags, filters with nested secondary filters, pin types,
 * and pins with contact details, images and extras) together with the user's current filtering and
 * paging state. Pins act as map cluster items by exposing their position and title. A marker
 * bitmap is built by PinType.getMarker, which takes a cropped icon from PinIcons and a tinted
 * background from PinColors and scales the result. Both enums decode their drawables into
 * companion state on first use and reuse them afterwards. getPinType maps a pin's type name to a
 * PinType and falls back to a default look when the name is unknown.
 */
package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.norvario.core.R
import java.io.Serializable
import java.util.Vector

class OCVMap(feed: String) : Serializable {

    class Tag : Serializable {
        var name: String = ""
        var checked: Boolean = false //if user wants to filter
    }

    class Filter : Serializable {

        var name: String = ""
        var checked: Boolean = false //if the filter is selected
        /**
         * Replaced as a whole by setSecondaryFilter, and read by getSecondaryFilters only while
         * this filter is checked.
         */
        var filterSecondary =
                Vector<Filter>()

        companion object {
            // These titles are shared by every Filter instance, and reading one before it is
            // assigned throws UninitializedPropertyAccessException.
            lateinit var primaryTitle: String
            lateinit var secondaryTitle: String
        }
    }

    /**
     * Custom PinTypes allow different categories to be given a specific look.
     */
    class PinType : Serializable {
        var name: String = ""
        var checked: Boolean = false
        // Icon for pins
        enum class PinIcons {
            ANIMAL, ARSON, ASSAULT, BURGLARY, BUSINESS, CAPITALX, CAR, CHECKMARK, CONSTRUCTION,
            COURTHOUSE, DISTURBINGTHEPEACE, DOLLAR, DRUGS, DUI, EMA, FEMALE, FILLEDCIRCLE,
            FIREDEPARTMENT, FRAUD, HANDICAP, HOMICIDE, HOSPITAL, HOUSE, INFORMATION, JAIL, LETTERC,
            LETTERP, LETTERS, LIBRARY, MALE, MOTORVEHICLETHEFT, PARKING, PLANE, POLICESTATION,
            RECREATIONALACTIVITIES, RESAURANT, ROBBERY, SANDBAG, SCHOOL, SEXOFFENDERS, SHELTERS,
            SHERIFF, SPORTS, STAR, THEFTLARCENY, TRAFFICCONE, TREE, VANDALISM, VEHICLEBREAKIN,
            WEAPONS, WHITECIRCLE;

            /**
             * Slices the sheet on the first call and then indexes by ordinal, so the enum order
             * must match the left-to-right order on the sheet; for example, CAR has ordinal 6 and
             * is cut at x = 6 * iconSize.
             */
            fun getIcon(resources: Resources): Bitmap {
                if (sprites == null) {
                    PinIcons.setIcons(resources)
                }
                return sprites!![this.ordinal]
            }

            companion object {

                /**
                 * Both stay null until setIcons runs, and then hold the decoded sheet and its
                 * slices for the life of the process.
                 */
                private var spritesheet: Bitmap? = null
                private var sprites: Vector<Bitmap>? = null

                // Cuts the spritesheet into square icons as tall as the sheet
                fun setIcons(resources: Resources) {
                    spritesheet = BitmapFactory.decodeResource(resources, R.drawable.spritesheet)
                    val iconSize = spritesheet!!.height
                    sprites = Vector()
                    // The inclusive range gives 51 offsets (0 through 50 * iconSize), one for each
                    // of the 51 PinIcons constants. With a sheet height of 64, the offsets run 0,
                    // 64 … 3200 and the last crop covers x 3200–3263, so the sheet must be at
                    // least 51 heights wide or createBitmap throws.
                    for (i in 0..iconSize * 50 step iconSize) {
                        val icon = Bitmap.createBitmap(spritesheet!!, i, 0, iconSize, iconSize)
                        sprites!!.add(icon)
                    }
                }
            }
        }

        enum class PinColors private constructor(private val hex: String) {
            REDORANGE("#f44236"), HOTPINK("#e91f63"), PURPLE("#9c28b1"), BLUE("#3f51b5"), TURQUOISE(
                    "#01bcd5"
            ),
            LIGHTGREEN("#4cb050"), YELLOW("#e3c800"), ORANGE("#ff9700"), BROWN(
                    "#795547"
            ),
            LIGHTGRAY("#9e9e9e"), BLACK("#000000"), SEAGREEN("#0e5c68"), GREEN("#3f652d"), ADOBE(
                    "#933304"
            ),
            GRAY("#3a3c3e"), RED("#98041b"), FLATPURPLE("#593482"), FLATPINK("#ee62a2"), TAN(
                    "#f0a30a"
            ),
            LIMEGREEN("#a4c400");

            /**
             * A "#rrggbb" string parses to an opaque ARGB int, so BLACK gives 0xFF000000.
             */
            fun getPinColor(): Int {
                return Color.parseColor(hex)
            }

            fun getPinBackground(resources: Resources): Bitmap {
                if (referencePin == null) {
                    PinColors.setReferencePin(resources)
                }
                // Works on a mutable copy so that the cached reference pin stays untinted for the
                // other colors.
                val mutablePin = referencePin!!.copy(referencePin!!.config, true)
                // Multiplies each channel by the pin color's channel over 255 and then adds 1 to
                // blue; a white pixel under BLUE (#3f51b5) becomes (63, 81, 182).
                val colorFilter = LightingColorFilter(getPinColor(), 0x00000001)
                val p = Paint()
                p.colorFilter = colorFilter
                val canvas = Canvas(mutablePin)
                // Drawing the bitmap onto a canvas backed by the same bitmap applies the tint in
                // place.
                canvas.drawBitmap(mutablePin, 0f, 0f, p)
                return mutablePin
            }

            companion object {
                /**
                 * Decoded on the first getPinBackground call and then shared by every color.
                 */
                var referencePin: Bitmap? = null

                fun setReferencePin(resources: Resources) {
                    referencePin = BitmapFactory.decodeResource(resources, R.drawable.pin)
                }
            }
        }

        var pinIcon: PinIcons = PinIcons.WHITECIRCLE
        var pinColor: PinColors = PinColors.RED

        /**
         * Equality and hashing use only the name, so two PinTypes with the same name but different
         * icons or colors count as equal.
         */
        override fun equals(other: Any?): Boolean {
            return if (other !is PinType) false else name == other.name
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

        companion object {

            /**
             * Stitches together a pin based on the color and type
             *
             * @param pinType  The PinType to draw
             * @param resources Handler for resources
             * @return A bitmap of the pin
             */
            fun getMarker(
                    pinType: PinType,
                    resources: Resources
            ): Bitmap {
                // User-generated pins skip compositing and scaling and get the fixed red pin
                // drawable at its decoded size.
                if (pinType.name == "userGenerated") {
                    return BitmapFactory.decodeResource(resources, R.drawable.pinred)
                }
                // Either call may decode and cache its drawable on first use, so the first marker
                // costs more than later ones.
                val pinIcon = pinType.pinIcon.getIcon(resources)
                val pinBackground = pinType.pinColor.getPinBackground(resources)

                // create a new bitmap with the width and height of the pin background
                val marker =
                        Bitmap.createBitmap(pinBackground.width, pinBackground.height, pinBackground.config)
                val canvas = Canvas(marker)

                // Draw the pin background
                canvas.drawBitmap(pinBackground, Matrix(), null)

                // Draw the sprite icon
                canvas.drawBitmap(pinIcon, 0f, 0f, null)

                // Shrinks the image down to a more reasonable size for markers
                val sizeDP = 150
                val imageWidth = marker.width
                val imageHeight = marker.height
                val matrix = Matrix()
                // Scales each axis on its own to 150 pixels; a 300×400 marker gets factors 0.5 and
                // 0.375 and ends up about 150×150, so the aspect ratio is not kept.
                matrix.postScale(sizeDP.toFloat() / imageWidth.toFloat(), sizeDP.toFloat() / imageHeight.toFloat())
                val resizedBitmap = Bitmap.createBitmap(
                        marker,
                        0,
                        0,
                        imageWidth,
                        imageHeight,
                        matrix,
                        false
                )
                // Frees the full-size intermediate, since only the scaled bitmap is returned.
                marker.recycle()
                return resizedBitmap
            }
        }
    }

    /**
     * A single map entry. Its type is resolved by name through getPinTypeName-style lookup in
     * getPinType, and its location feeds both clustering and the snippet text.
     */
    class Pin : Serializable, ClusterItem {

        var address: String = ""
        var name: String = ""
        var subtitle: String = ""
        var pinTypeName: String = ""
        var startDate: Long = 0
        var endDate: Long = 0
        var primaryFilter: String = ""
        var secondaryFilter: String = ""
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var description: String = ""
        var favorited: Boolean = false
        var facebookLink: String = ""
        var twitterHandle: String = ""
        var directions: Boolean = true
        var pinID: String = ""

        var tags: Vector<String> = Vector()
        var emails: Vector<ContactInfo> = Vector()
        var links: Vector<ContactInfo> = Vector()
        var phones: Vector<ContactInfo> = Vector()

        var images: Vector<Image> = Vector()
        var extras: Vector<Extra> = Vector()

        val prettyPrintSnippet: String?
            get() {
                // Builds HTML lines; a field is shown only if it is still non-empty after removing
                // space characters, so "   " is omitted but a tab-only value is kept. The lat/long
                // line is always present, so the result is never null.
                val descriptionLine =
                        if (description != "" && " ".toRegex().replace(description, "") != "")
                            "<b>Description: </b>$description<br/>"
                        else
                            ""
                val addressLine =
                        if (address != "" && " ".toRegex().replace(address, "") != "")
                            "<b>Address: </b>$address<br/>"
                        else
                            ""
                val latLongLine = "<b>Lat/Long: </b>$latitude, $longitude"

                return descriptionLine + addressLine + latLongLine
            }

        override fun getPosition(): LatLng {
            return LatLng(latitude, longitude)
        }

        override fun getTitle(): String {
            return name
        }

        /**
         * Returns null; the formatted text is available from prettyPrintSnippet.
         */
        override fun getSnippet(): String? {
            return null
        }

        /**
         * Flattens the contact data into header rows, each followed by its entries, in the order
         * phones, emails, links, social media, leaving out empty sections. One phone plus only a
         * Twitter handle gives [Phones header, phone, Social Media header, Twitter]. A new list is
         * built on each access, but the phone, email and link entries are the pin's own objects.
         */
        val contactInformation: Vector<ContactInfo>
            get() {
                val info = Vector<ContactInfo>()
                if (phones.size > 0) {
                    val header = ContactInfo()
                    header.data = "Phones"
                    header.dataType = ContactInfo.DataType.HEADER
                    info.add(header)

                    info.addAll(phones)
                }
                if (emails.size > 0) {
                    val header = ContactInfo()
                    header.data = "Emails"
                    header.dataType = ContactInfo.DataType.HEADER
                    info.add(header)

                    info.addAll(emails)
                }
                if (links.size > 0) {
                    val header = ContactInfo()
                    header.data = "Links"
                    header.dataType = ContactInfo.DataType.HEADER
                    info.add(header)

                    info.addAll(links)
                }
                if (facebookLink != "" || twitterHandle != "") {
                    val header = ContactInfo()
                    header.data = "Social Media"
                    header.dataType = ContactInfo.DataType.HEADER
                    info.add(header)

                    if (facebookLink != "") {
                        val facebook = ContactInfo()
                        facebook.data = facebookLink
                        facebook.dataType = ContactInfo.DataType.FACEBOOK
                        facebook.name = "Facebook"
                        info.add(facebook)
                    }
                    if (twitterHandle != "") {
                        val twitter = ContactInfo()
                        twitter.data = twitterHandle
                        twitter.dataType = ContactInfo.DataType.TWITTER
                        twitter.name = "Twitter"
                        info.add(twitter)
                    }
                }
                return info
            }
    }


    class ContactInfo : Serializable {
        var name: String = ""
        var data: String = ""
        /**
         * Entries default to PHONE until the feed sets a type; HEADER rows are produced by
         * contactInformation.
         */
        var dataType: DataType = DataType.PHONE

        enum class DataType {
            EMAIL,
            LINK,
            PHONE,
            IMAGE,
            HEADER,
            TWITTER,
            FACEBOOK
        }
    }

    class Image : Serializable {
        var small: String = ""
        var large: String = ""
    }

    class Extra : Serializable {
        var name: String = ""
        var value: String = ""
    }

    var tags: Vector<Tag> = Vector()
    var filters: Vector<Filter> = Vector()
    var pinTypes: Vector<PinType> = Vector()
    var pins: Vector<Pin> = Vector()

    // this is when the user requests a filter, but we want no information taken away from the original
    var filteredPins: Vector<Pin>? = null
    var showsWeatherRadar: Boolean = false

    var filter: String = "" // current filter (primary)
    var pager: Int = 0 //keeps track of which page it is on
    var searchFavorites: Boolean = false
    var minDate: Long = 0
    var maxDate: Long = 0
    var filtering: Boolean = false //keeps track of if user is filtering

    /**
     * Gives the same vector instance to every primary filter whose name matches; if nothing
     * matches, nothing happens.
     */
    fun setSecondaryFilter(primaryFilterTitle: String, secondaryFilters: Vector<Filter>) {
        for (filter in filters) {
            if (filter.name == primaryFilterTitle) {
                filter.filterSecondary = secondaryFilters
            }
        }
    }

    /**
     * Concatenates the secondary filters of every checked primary filter, in filter order and
     * keeping duplicates; if nothing is checked, the result is empty.
     */
    fun getSecondaryFilters(): Vector<Filter> {
        val filters = Vector<Filter>()
        for (filter in this.filters) {
            if (filter.checked) {
                for (secondaryFilter in filter.filterSecondary) {
                    filters.add(secondaryFilter)
                }
            }
        }
        return filters
    }

    fun getPinType(name: String): PinType {
        // A fresh PinType is created for "userGenerated", which getMarker recognizes by name and
        // draws from a fixed drawable.
        if (name == "userGenerated") {
            val pt = PinType()
            pt.name = name
            return pt
        }

        // The first type with a matching name wins.
        for (type in pinTypes) {
            if (type.name == name) {
                return type
            }
        }
        // Unknown names get a fresh red filled-circle type named "Default", which is not added to
        // pinTypes, so each miss creates a new object.
        val pt = PinType()
        pt.name = "Default"
        pt.pinColor = PinType.PinColors.RED
        pt.pinIcon = PinType.PinIcons.FILLEDCIRCLE
        return pt
    }

}
