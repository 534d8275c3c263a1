/*
 * Stand-in for the Places SDK (a Google server and its place picker screen): the picker is the
 * intent that IntentBuilder builds; its result intent carries the picked place's coordinates.
 */
package com.google.android.libraries.places.api.net;

public final class PlacesClient
{
}
