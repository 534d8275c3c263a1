/*
 * Stand-in for the Places SDK (a Google server and its place picker screen): the picker is the
 * intent that IntentBuilder builds; its result intent carries the picked place's coordinates.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete
{
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";
    /** The result intent's extras: the picked place's coordinates. */
    public static final String LATITUDE = "latitude", LONGITUDE = "longitude";

    public static Place getPlaceFromIntent(Intent intent)
    {
        if (!intent.hasExtra(LATITUDE) || !intent.hasExtra(LONGITUDE))
        {
            throw new IllegalArgumentException("no place in the intent");
        }
        return new Place(new LatLng(intent.getDoubleExtra(LATITUDE, 0), intent.getDoubleExtra(LONGITUDE, 0)));
    }

    public static class IntentBuilder
    {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields)
        {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context)
        {
            return new Intent(ACTION).putExtra("mode", mode.name()).putExtra("fields", fields.toString());
        }
    }
}
