/*
 * Tests for the map page of the Map tab: pin markers and camera, marker clicks into the detail
 * screen, the legend, the search dialog's filters, dropped user pins, and the button bar for
 * layers, location and the weather radar. openMap starts the served activity and stores its
 * GoogleMap in the static map field. The other helpers read marker titles, click views in the
 * activity or latest dialog, and drive or read the dialog's checkbox spinners. Most checks idle
 * the main looper first, so posted redraws have run before markers or dialogs are inspected.
 */
package com.norvario.core;

import static com.norvario.core.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.Autocomplete;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The Map tab's map view: pins, search and filter, legend, user pins and the button bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest
{
    @After
    public void loadsEnd() throws InterruptedException
    {
        AppTest.settle();
    }

    /**
     * Shared by the helpers and by every test in the class. openMap sets it to null before asking
     * for the map again, so a map left over from an earlier test cannot satisfy the wait.
     */
    static GoogleMap map;

    static MainActivity openMap() throws Exception
    {
        MainActivity act = AppTest.startServed();
        await(() -> act.findViewById(R.id.map_view) != null);
        map = null;
        ((MapView) act.findViewById(R.id.map_view)).getMapAsync(m -> map = m);
        // Waits until the map is delivered and shows all four feed pins.
        await(() -> map != null && map.getMarkers().size() == 4);
        return act;
    }

    static Set<String> titles() throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        // A sorted set, so duplicate titles collapse: titles().size() counts distinct titles, not
        // markers.
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers())
        {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static Dialog dialog()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Object parent, int id)
    {
        // Accepts an Activity or a Dialog; any other parent throws ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks row position of a search dialog's spinner as a person does: opens its dropdown, taps
     * the row's box and closes the dropdown.
     */
    static void pick(Dialog dialog, int spinner, int position) throws Exception
    {
        AppCompatSpinner view = dialog.findViewById(spinner);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // AppCompatSpinner keeps its dropdown in the private field mPopup, read here by
        // reflection. The position is used as a child index of the dropdown's list, so it must be
        // a row the dropdown has laid out.
        Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListPopupWindow dropdown = (ListPopupWindow) popup.get(view);
        dropdown.getListView().getChildAt(position).findViewById(R.id.check_spinner_box).performClick();
        dropdown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The names of the ticked rows of a search dialog's spinner.
     */
    static List<String> ticked(Dialog dialog, int spinner)
    {
        AdapterView<?> view = dialog.findViewById(spinner);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
        {
            // Builds a fresh row view for each position with no view to reuse, so the box reflects
            // what the adapter renders for the current state.
            CheckBox box = view.getAdapter().getView(i, null, view).findViewById(R.id.check_spinner_box);
            if (box.isChecked())
            {
                ticked.add(box.getText().toString());
            }
        }
        return ticked;
    }

    @Test
    public void mapDrawsEveryPinWithItsTypeAndOpensDetailsAndLegend() throws Exception
    {
        MainActivity act = openMap();
        assertEquals(Set.of("Adams Courthouse", "Brighton Library", "Longmont Fairgrounds", "Reservoir Park"), titles());
        for (Marker marker : map.getMarkers())
        {
            // Every marker icon is expected to be a 150-pixel-wide bitmap.
            assertEquals(150, marker.getIcon().bitmap.getWidth());
        }
        LatLng target = map.getCameraPosition().target;
        // The camera is expected to be centred inside a box that spans the four places'
        // coordinates.
        assertTrue(target.latitude > 39.86 && target.latitude < 40.17 && target.longitude > -105.11 && target.longitude < -104.82);

        Marker court = map.getMarkers().stream().filter(m -> m.getTitle().equals("Adams Courthouse")).findFirst().get();
        map.clickMarker(court);
        await(() -> act.findViewById(R.id.map_detail_title) != null);
        assertEquals("Adams Courthouse", ((TextView) act.findViewById(R.id.map_detail_title)).getText().toString());
        // The detail's arguments, the pin and its map, are written to a Parcel when the app goes
        // to the background.
        Parcel parcel = Parcel.obtain();
        // writeBundle throws if the pin or map in the arguments cannot be written to a Parcel, so
        // reaching the next line shows they can.
        parcel.writeBundle(act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getArguments());
        parcel.recycle();
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        click(act, R.id.legendbutton);
        RecyclerView legend = dialog().findViewById(R.id.dialog_map_legend_container);
        assertEquals(2, legend.getAdapter().getItemCount());
        assertEquals("Government", ((TextView) legend.getChildAt(0).findViewById(R.id.legend_pin_name)).getText().toString());
        assertNotNull(((ImageView) legend.getChildAt(1).findViewById(R.id.legend_pin_icon)).getDrawable());
    }

    @Test
    public void searchNarrowsThePinsAndClearAndCancelReset() throws Exception
    {
        MainActivity act = openMap();
        click(act, R.id.searchbutton);
        ((EditText) dialog().findViewById(R.id.search)).setText("LIBRARY");
        click(dialog(), R.id.map_search);
        assertEquals(Set.of("Brighton Library"), titles());

        click(act, R.id.searchbutton);
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.search)).setText("");
        // The city spinner stays hidden until a county is ticked. It then shows with the two
        // cities of that county.
        assertEquals(View.GONE, search.findViewById(R.id.map_search_city_container).getVisibility());
        pick(search, R.id.map_search_county_select, 1);
        assertEquals(List.of("Boulder"), ticked(search, R.id.map_search_county_select));
        assertEquals(View.VISIBLE, search.findViewById(R.id.map_search_city_container).getVisibility());
        assertEquals(2, ((AdapterView<?>) search.findViewById(R.id.map_search_city_select)).getAdapter().getCount());
        pick(search, R.id.map_search_city_select, 1);
        assertEquals(List.of("Lafayette"), ticked(search, R.id.map_search_city_select));
        click(search, R.id.map_search);
        assertEquals(Set.of("Reservoir Park"), titles());

        click(act, R.id.searchbutton);
        // Ticking the first county as well keeps the city still ticked, and the result grows to
        // three places.
        pick(dialog(), R.id.map_search_county_select, 0);
        assertEquals(List.of("Lafayette"), ticked(dialog(), R.id.map_search_city_select));
        click(dialog(), R.id.map_search);
        assertEquals(Set.of("Adams Courthouse", "Brighton Library", "Reservoir Park"), titles());

        click(act, R.id.searchbutton);
        click(dialog(), R.id.map_search_clear);
        assertEquals(List.of(), ticked(dialog(), R.id.map_search_county_select));
        pick(dialog(), R.id.map_search_type_select, 1);
        assertEquals(List.of("Community"), ticked(dialog(), R.id.map_search_type_select));
        click(dialog(), R.id.map_search);
        assertEquals(Set.of("Brighton Library", "Reservoir Park"), titles());

        click(act, R.id.searchbutton);
        click(dialog(), R.id.map_search_cancel);
        // Cancel resets the filter, so all four titles are back.
        assertEquals(4, titles().size());

        click(act, R.id.searchbutton);
        // The tag is picked without a Clear, right after the Cancel, so only that tag filters the
        // pins.
        pick(dialog(), R.id.map_search_tags_select, 1);
        click(dialog(), R.id.map_search);
        assertEquals(Set.of("Adams Courthouse", "Brighton Library"), titles());

        click(act, R.id.searchbutton);
        click(dialog(), R.id.map_search_clear);
        search = dialog();
        click(search, R.id.map_search_start);
        // The date picker is shown as a fragment tagged "date" in the activity's fragment manager.
        DatePickerDialog picker = (DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag("date");
        // Brighton Library starts at midnight of 11 March in this zone.
        TimeZone zone = TimeZone.getDefault();
        // Fixes the default zone, so midnight of the picked day matches a place's start as given
        // by the feed. The finally block restores the zone for later tests. The month argument is
        // zero-based, so 2 picks the third month, and the field shows it as 03.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try
        {
            picker.onDayOfMonthSelected(2026, 2, 11);
            picker.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("03/11/2026", ((TextView) search.findViewById(R.id.map_search_start)).getText().toString());
            click(search, R.id.map_search);
            assertEquals(Set.of("Brighton Library", "Longmont Fairgrounds"), titles());
        } finally
        {
            TimeZone.setDefault(zone);
        }

        click(act, R.id.searchbutton);
        click(dialog(), R.id.map_search_clear);
        ((android.widget.CompoundButton) dialog().findViewById(R.id.map_search_favorites)).setChecked(true);
        click(dialog(), R.id.map_search);
        // With no favourites stored in this test, the favourites filter leaves no markers.
        assertEquals(Set.of(), titles());
    }

    @Test
    public void droppedPinsAreDrawnOnce() throws Exception
    {
        MainActivity act = openMap();
        click(act, R.id.droppin);
        click(dialog(), R.id.pin_placement_latlong);
        Dialog latLng = dialog();
        // Empty fields give the fill-in toast. "-" and a latitude of 95, beyond ±90, give the
        // out-of-bounds toast. The dialog stays open until a valid pair is dropped, which closes
        // it and adds a fifth marker.
        click(latLng, R.id.drop_pin_latlng_drop);
        assertEquals("Fill in the latitude and/or longitude.", ShadowToast.getTextOfLatestToast());
        ((EditText) latLng.findViewById(R.id.drop_pin_lat_selector)).setText("-");
        ((EditText) latLng.findViewById(R.id.drop_pin_long_selector)).setText("-105");
        click(latLng, R.id.drop_pin_latlng_drop);
        assertEquals("Latitude or Longitude out of bounds!", ShadowToast.getTextOfLatestToast());
        ((EditText) latLng.findViewById(R.id.drop_pin_lat_selector)).setText("95");
        ((EditText) latLng.findViewById(R.id.drop_pin_long_selector)).setText("-105");
        click(latLng, R.id.drop_pin_latlng_drop);
        assertEquals("Latitude or Longitude out of bounds!", ShadowToast.getTextOfLatestToast());
        assertTrue(latLng.isShowing());
        ((EditText) latLng.findViewById(R.id.drop_pin_lat_selector)).setText("40");
        click(latLng, R.id.drop_pin_latlng_drop);
        assertFalse(latLng.isShowing());
        assertEquals(5, map.getMarkers().size());

        // While a search's results are shown, a dropped pin joins them.
        click(act, R.id.searchbutton);
        ((EditText) dialog().findViewById(R.id.search)).setText("LIBRARY");
        click(dialog(), R.id.map_search);
        assertEquals(Set.of("Brighton Library", "User Pin"), titles());
        click(act, R.id.droppin);
        click(dialog(), R.id.pin_placement_manual);
        assertEquals(View.VISIBLE, act.findViewById(R.id.manual_pin_drop_container).getVisibility());
        click(act, R.id.manual_drop_pin_cancel);
        // Cancelling manual placement hides its panel and leaves the filtered two markers
        // unchanged.
        assertEquals(View.GONE, act.findViewById(R.id.manual_pin_drop_container).getVisibility());
        assertEquals(2, map.getMarkers().size());
        click(act, R.id.droppin);
        click(dialog(), R.id.pin_placement_manual);
        click(act, R.id.manual_drop_pin_button);
        // The manual drop button adds a pin even while the search is active.
        assertEquals(3, map.getMarkers().size());

        click(act, R.id.droppin);
        click(dialog(), R.id.pin_placement_location);
        // The location option launches Places Autocomplete for a result. Returning coordinates
        // through RESULT_OK adds the pin.
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Autocomplete.ACTION, picker.getAction());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(Autocomplete.LATITUDE, 39.5).putExtra(Autocomplete.LONGITUDE, -104.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, map.getMarkers().size());

        click(act, R.id.searchbutton);
        ((EditText) dialog().findViewById(R.id.search)).setText("");
        click(dialog(), R.id.map_search);
        // Clearing the search shows the four places plus the three user pins, each drawn once: 4 +
        // 3 = 7 markers.
        assertEquals(7, map.getMarkers().size());

        Marker userPin = map.getMarkers().stream().filter(m -> m.getTitle().equals("User Pin")).findFirst().get();
        map.clickMarker(userPin);
        shadowOf(Looper.getMainLooper()).idle();
        // A user pin is not a feed place, so clicking it must not open the detail screen.
        assertTrue(act.findViewById(R.id.map_detail_title) == null);
    }

    @Test
    public void buttonBarSwitchesLayersFindsMeAndShowsRadar() throws Exception
    {
        // The addresses of the images that Glide loaded.
        List<Object> loaded = new Vector<>();
        // Replaces the app's Glide instance with one whose global listener records the model, the
        // requested address, of every image that finishes loading. It returns false so Glide still
        // delivers each image normally.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>()
        {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first)
            {
                return false;
            }

            @Override
            public boolean onResourceReady(Object image, Object model, Target<Object> target, DataSource source, boolean first)
            {
                loaded.add(model);
                return false;
            }
        }));
        MainActivity act = openMap();
        click(act, R.id.layerbutton);
        // Each press of the layer button toggles the map type: hybrid after the first press,
        // normal after the second.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        click(act, R.id.layerbutton);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        click(act, R.id.near_me);
        // Without a location fix, the button shows an error toast. After a simulated GPS fix, the
        // camera is centred exactly on it.
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7);
        here.setLongitude(-105.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(act, R.id.near_me);
        assertEquals(new LatLng(39.7, -105.0), map.getCameraPosition().target);

        ImageView radar = act.findViewById(R.id.weather_radar_gif);
        SeekBar bar = act.findViewById(R.id.weather_transparency_bar);
        click(act, R.id.weather_button);
        await(() -> radar.getDrawable() != null);
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        // The radar request is built from the visible region: maxlat and maxlon from the northeast
        // corner, minlat and minlon from the southwest corner. More parameters follow after the
        // last "&".
        assertTrue(loaded.stream().anyMatch(r -> r.toString().startsWith("http://127.0.0.1:8808/radar.png?maxlat=" + shown.northeast.latitude
                + "&maxlon=" + shown.northeast.longitude + "&minlat=" + shown.southwest.latitude
                + "&minlon=" + shown.southwest.longitude + "&")));
        // The radar starts at alpha 0.5. Bar progress 80 gives alpha 0.8, so alpha is progress
        // divided by 100.
        assertEquals(0.5f, radar.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(80);
        assertEquals(0.8f, radar.getAlpha(), 0.001);
        click(act, R.id.weather_button);
        // A second press hides the radar by setting its alpha to 0. The bar becomes INVISIBLE
        // rather than GONE, so the layout keeps its space.
        assertEquals(0f, radar.getAlpha(), 0.001);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
