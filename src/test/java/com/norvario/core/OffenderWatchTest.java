/*
 * Robolectric tests of the Offender Watch tab, each starting from openTab, which opens the tab in
 * a served app and waits until its map page shows three markers. The tests then switch between the
 * map and list pages, move and filter the map, filter the list and open offender details. They
 * also push further Offender Watch screens built from a missing feed, a temporary file or a county
 * subtype. The static map field is shared state: every getMapAsync callback overwrites it, so
 * after a second screen is pushed the tests wait for it to change before reading the camera.
 */
package com.norvario.core;

import static com.norvario.core.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.features.offender_watch.OffenderWatchFragment;
import com.norvario.core.features.offender_watch.OffenderWatchListFragment;
import com.norvario.core.features.offender_watch.OffenderWatchViewFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The Offender Watch tab: its feed, map page, list page and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OffenderWatchTest
{
    @After
    public void loadsEnd() throws InterruptedException
    {
        // Called after every test, before the next one starts.
        AppTest.settle();
    }

    /**
     * Static, so it outlives a test; it holds the last map handed to a getMapAsync callback.
     */
    static GoogleMap map;

    static MainActivity openTab() throws Exception
    {
        // The map page must exist before its MapView can be asked for a map, hence the await on
        // the next step.
        MainActivity act = AppTest.startServed();
        ((BottomNavigationView) act.findViewById(R.id.bottom_nav_bar)).setSelectedItemId(1);
        await(() -> page(act, OffenderWatchViewFragment.class) != null);
        // Cleared first so that a map left over from an earlier test cannot satisfy the wait
        // below.
        map = null;
        ((MapView) page(act, OffenderWatchViewFragment.class).findViewById(R.id.map_view)).getMapAsync(m -> map = m);
        // Three markers mean the feed has loaded and been drawn; the tests' assertions depend on
        // it.
        await(() -> map != null && map.getMarkers().size() == 3);
        return act;
    }

    /**
     * The view of the newest Offender Watch screen's page of the given class.
     */
    static View page(MainActivity act, Class<?> type)
    {
        View found = null;
        for (Fragment tab : act.getSupportFragmentManager().getFragments())
        {
            if (tab instanceof OffenderWatchFragment)
            {
                for (Fragment page : tab.getChildFragmentManager().getFragments())
                {
                    // Pages without a view are skipped; each later match overwrites found, so when
                    // two Offender Watch screens are stacked the one listed last is returned, and
                    // null when none matches.
                    if (type.isInstance(page) && page.getView() != null)
                    {
                        found = page.getView();
                    }
                }
            }
        }
        return found;
    }

    static void toggle(MainActivity act)
    {
        ((Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.offender_watch_view_toggle, 0);
        // Idles the main looper so the queued page change and menu title update run before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String detailName(MainActivity act) throws Exception
    {
        // A stack of two means a detail screen was pushed above the tab, so the fragment in
        // fragment_layout is that detail.
        await(() -> act.fragmentCoordinator.getFragStack().size() == 2);
        return ((TextView) act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getView()
                .findViewById(R.id.offender_name)).getText().toString();
    }

    @Test
    public void tabLoadsOffendersWithoutTheCountyAndTogglesPages() throws Exception
    {
        MainActivity act = openTab();
        LatLng target = map.getCameraPosition().target;
        // The camera fitted to the pins lands between latitudes 39.84 and 39.98 and west of
        // longitude -104.81.
        assertTrue(target.latitude > 39.84 && target.latitude < 39.98 && target.longitude < -104.81);
        // The toggle's title names the page it will switch to: "List" while the map shows, "Map"
        // while the list shows.
        assertEquals("List", MapFeedTest.menuItem(act, R.id.offender_watch_view_toggle).getTitle().toString());
        toggle(act);
        assertEquals("Map", MapFeedTest.menuItem(act, R.id.offender_watch_view_toggle).getTitle().toString());
        // Both pages sit in one ViewPager: item 0 is the map and item 1 is the list.
        ViewPager pager = (ViewPager) page(act, OffenderWatchListFragment.class).getParent();
        assertEquals(1, pager.getCurrentItem());
        toggle(act);
        assertEquals(0, pager.getCurrentItem());

        // A feed the local server does not have: the pushed screen is dropped, the stack returns
        // to one and a toast names the URL.
        act.fragmentCoordinator.newFragment(OffenderWatchFragment.newInstance(new OCVArgs(
                new SerialPair("feed", "http://127.0.0.1:8808/missing.json"), new SerialPair("subtype", "2")), act));
        await(() -> act.fragmentCoordinator.getFragStack().size() == 1);
        assertEquals("Couldn't load the content: http://127.0.0.1:8808/missing.json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapPageMovesTheCameraFiltersAndOpensDetails() throws Exception
    {
        MainActivity act = openTab();
        View view = page(act, OffenderWatchViewFragment.class);
        view.findViewById(R.id.layers_button).performClick();
        // Each press of the layers button moves through the types: normal, then hybrid, then
        // satellite, then back to normal.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        view.findViewById(R.id.layers_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        view.findViewById(R.id.layers_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        LatLng fitted = map.getCameraPosition().target;
        // The camera is moved away to (0, 0) so the next step can show that centre-pins restores
        // the fitted target.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        view.findViewById(R.id.center_pins_button).performClick();
        assertEquals(fitted, map.getCameraPosition().target);
        view.findViewById(R.id.center_me_button).performClick();
        // No location has been simulated yet, so centring on the user fails with a toast.
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7);
        here.setLongitude(-105.0);
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        view.findViewById(R.id.center_me_button).performClick();
        assertEquals(new LatLng(39.7, -105.0), map.getCameraPosition().target);

        EditText search = view.findViewById(R.id.offender_search);
        search.setText("non-compliant");
        // On the map page, the filter takes effect after the search action and an idle, leaving
        // one marker for "non-compliant".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getMarkers().size());
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals("Richard Roe", detailName(act));

        File feed = File.createTempFile("offenders", ".json");
        // The only entry in this feed is a county record.
        Files.writeString(feed.toPath(), "[{\"name\": \"Adams County\", \"latitude\": 39.87, \"longitude\": -104.33}]");
        act.fragmentCoordinator.newFragment(OffenderWatchFragment.newInstance(new OCVArgs(
                new SerialPair("feed", feed.toURI().toString()), new SerialPair("subtype", "2")), act));
        // Waits for the new screen's map page, then takes its map, which differs from the tab's.
        await(() -> page(act, OffenderWatchViewFragment.class) != view);
        GoogleMap tabMap = map;
        ((MapView) page(act, OffenderWatchViewFragment.class).findViewById(R.id.map_view)).getMapAsync(m -> map = m);
        await(() -> map != tabMap);
        CameraPosition unpinned = map.getCameraPosition();
        page(act, OffenderWatchViewFragment.class).findViewById(R.id.center_pins_button).performClick();
        // With the county entry not drawn as a pin under subtype 2, centre-pins leaves the camera
        // unchanged.
        assertEquals(unpinned, map.getCameraPosition());
    }

    @Test
    public void countySubtypeCentresOnTheCounty() throws Exception
    {
        MainActivity act = openTab();
        View tab = page(act, OffenderWatchViewFragment.class);
        GoogleMap tabMap = map;
        act.fragmentCoordinator.newFragment(OffenderWatchFragment.newInstance(new OCVArgs(
                new SerialPair("feed", "http://127.0.0.1:8808/offenders.json"), new SerialPair("subtype", "1")), act));
        await(() -> page(act, OffenderWatchViewFragment.class) != tab);
        ((MapView) page(act, OffenderWatchViewFragment.class).findViewById(R.id.map_view)).getMapAsync(m -> map = m);
        // Subtype 1 centres on the county entry at zoom 10, so the wait includes the zoom as well
        // as a new map.
        await(() -> map != tabMap && map.getCameraPosition().zoom == 10);
        assertEquals(new LatLng(39.87, -104.33), map.getCameraPosition().target);
    }

    @Test
    public void listShowsFiltersAndOpensOffenders() throws Exception
    {
        MainActivity act = openTab();
        toggle(act);
        View view = page(act, OffenderWatchListFragment.class);
        RecyclerView list = view.findViewById(R.id.offenders_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("John Doe", ((TextView) row.findViewById(R.id.offender_name)).getText().toString());
        assertEquals("Registered", ((TextView) row.findViewById(R.id.offender_status)).getText().toString());
        assertEquals("12 Elm St, Brighton", ((TextView) row.findViewById(R.id.offender_address)).getText().toString());

        EditText search = view.findViewById(R.id.offender_search);
        // On the list page the filter applies while the text changes, with no search action.
        // "registered" matching rows with status "Registered" shows that it ignores case.
        search.setText("THORNTON");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("registered");
        assertEquals(2, list.getAdapter().getItemCount());
        search.setText("nobody");
        // The empty-list notice appears when no row matches.
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_entries).getVisibility());
        search.getText().replace(0, search.length(), "mark");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The notice is gone before the idle, as soon as "mark" matches a row; the idle then lays
        // out the row that gets clicked.
        assertEquals(View.GONE, view.findViewById(R.id.no_entries).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertEquals("Mark Moe", detailName(act));
    }
}
