/*
 * Tests for the map feed at three levels. MapParser2 turns the JSON into MapItem2 objects, MapTask
 * builds OCVMap models with pin types, filters and tags, and MapDetailViewFragment2 shows one pin
 * of such a map. The Result delegate and the parse and load helpers turn callback-based loading
 * into a blocking call through AppTest.await. The detail tests push the fragment onto the
 * activity's fragment coordinator, then check text, the preview map, the image pager, contact rows
 * and their intents, font size, and favourites. Favourites are checked in the transaction
 * coordinator's store after going back.
 */
package com.norvario.core;

import static com.norvario.core.AppTest.await;
import static com.norvario.core.AppTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.norvario.core.features.map_2.MapDetailViewFragment2;
import com.norvario.core.features.map_2.MapTask;
import com.norvario.core.models.MapItem2;
import com.norvario.core.models.OCVMap;
import com.norvario.core.parsers.MapParser2;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The map feed, its model and the place detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFeedTest
{
    @After
    public void loadsEnd() throws InterruptedException
    {
        AppTest.settle();
    }

    /**
     * ReturnDelegate that keeps the value or error it receives. done becomes true once either is
     * non-null, which makes it usable as an await condition. A delegate that only ever receives
     * null stays not done.
     */
    static class Result<T> implements ReturnDelegate<T>
    {
        T value;
        String error;

        @Override
        public void receive(T value)
        {
            this.value = value;
        }

        @Override
        public void error(String humanError)
        {
            error = humanError;
        }

        boolean done()
        {
            return value != null || error != null;
        }
    }

    static Vector<MapItem2> parse(String feed) throws Exception
    {
        Result<Vector<MapItem2>> result = new Result<>();
        // Both leading arguments are null in these tests. await covers both the synchronous and
        // the asynchronous delivery of the result.
        MapParser2.parse(null, null, result, feed);
        await(result::done);
        return result.value;
    }

    static Result<Vector<OCVMap>> load(String feed) throws Exception
    {
        Result<Vector<OCVMap>> result = new Result<>();
        // Calls run() directly, so the task body starts on the test thread instead of a background
        // thread. The feed URL is passed under the "feed" key of OCVArgs.
        new MapTask(result, new OCVArgs(new SerialPair("feed", feed))).run();
        await(result::done);
        return result;
    }

    @Test
    public void parserReadsEveryFieldAndLeavesOutPlacesAtZero() throws Exception
    {
        Vector<MapItem2> items = parse(feed("map.json"));
        assertEquals(4, items.size());
        MapItem2 court = items.get(0);
        assertEquals("Adams Courthouse", court.getTitle());
        assertEquals(39.868, court.getLat(), 1e-9);
        assertEquals(-104.9719, court.getLon(), 1e-9);
        assertEquals("4430 S Adams County Pkwy", court.getAddress());
        assertEquals("County offices", court.getSubtitle());
        assertTrue(court.isDirections());
        // The expected end date is a base instant plus two whole days in milliseconds: 2 ×
        // 86,400,000 = 172,800,000 ms.
        assertEquals(1767999600000L + 2 * 86400000L, court.getEndDate());
        assertEquals("p1", court.getPinID());
        assertEquals("adamscounty", court.getTwitHandle());
        // Tags and extras are compared as maps, so their order in the feed does not matter.
        assertEquals(Map.of("Public", "yes", "Parking", "lot"), court.getTags());
        assertEquals(Map.of("hours", "8-5"), court.getExtras());
        assertEquals("BLUE", court.getMapPin().pinColor);
        assertEquals("Government", court.getMapPin().title);
        assertEquals("Adams", court.getPrimarySort().value);
        assertEquals("City", court.getSecondarySort().name);
        assertEquals("https://adcogov.org", court.getLinks().get(0).link);
        assertEquals("303-555-0100", court.getPhoneList().get(0).number);
        assertEquals("clerk@adcogov.org", court.getEmailList().get(0).email);
        assertEquals(2, court.getImages().size());
        assertEquals(2, court.getThumbs().size());
        // links given as plain strings
        assertEquals("", items.get(1).getLinks().get(0).name);
        assertEquals("https://library.example.org", items.get(1).getLinks().get(0).link);
    }

    @Test
    public void malformedSectionCostsOnlyThatSection() throws Exception
    {
        File file = File.createTempFile("map", ".json");
        // One place whose coordinates are strings, whose tags are a string instead of an object,
        // and whose only phone entry lacks a number. It also has a valid email and pin.
        Files.writeString(file.toPath(), "[{\"latitude\":\"1\",\"longitude\":\"2\",\"address\":\"a\",\"name\":\"n\","
                + "\"tags\":\"bad\",\"phone\":[{\"name\":\"p\"}],\"email\":[{\"name\":\"e\",\"email\":\"e@x\"}],"
                + "\"mapPin\":{\"pin\":\"RED\",\"name\":\"T\"}}]");
        // Expected outcome: the bad tags and phone sections come back empty, while the title,
        // email and pin type still parse. A bad section costs only that section, not the whole
        // place.
        MapItem2 item = parse(file.toURI().toString()).get(0);
        assertEquals("n", item.getTitle());
        assertTrue(item.getTags().isEmpty());
        assertTrue(item.getPhoneList().isEmpty());
        assertEquals("e@x", item.getEmailList().get(0).email);
        assertEquals("T", item.getMapPin().title);
    }

    @Test
    public void taskBuildsOneMapWithTypesFiltersAndTags() throws Exception
    {
        // Only the first OCVMap of the returned vector is checked. Its pins, types, filters and
        // tags all come from the same feed.
        OCVMap map = load(feed("map.json")).value.get(0);
        assertEquals(4, map.getPins().size());
        OCVMap.Pin court = map.getPins().get(0);
        assertEquals("Government", court.getPinTypeName());
        // The pin's secondary filter holds a city value. The parser test, by contrast, read the
        // secondary sort's name ("City").
        assertEquals("Brighton", court.getSecondaryFilter());
        assertEquals(2, court.getImages().size());
        assertEquals(2, map.getPinTypes().size());
        assertEquals(OCVMap.PinType.PinColors.BLUE, map.getPinType("Government").getPinColor());
        assertEquals(OCVMap.PinType.PinColors.LIGHTGREEN, map.getPinType("Community").getPinColor());
        // primaryTitle is read from the Filter class rather than from an instance, so one value is
        // shared by every map loaded in the process.
        assertEquals("County", OCVMap.Filter.primaryTitle);
        assertEquals(2, map.getFilters().size());
        List<String> cities = new ArrayList<>();
        // Index 1 is a county filter with nested city filters. The expected order, Longmont before
        // Lafayette, is not alphabetical, so the order is expected to follow the feed.
        for (OCVMap.Filter city : map.getFilters().get(1).getFilterSecondary())
        {
            cities.add(city.getName());
        }
        assertEquals(List.of("Longmont", "Lafayette"), cities);
        assertEquals(2, map.getTags().size());

        // A file URI that does not exist must come back as an error instead of an empty map.
        assertNotNull(load("file:/no/such/feed.json").error);
    }

    /**
     * Collects only the children the RecyclerView has laid out, not every adapter position.
     */
    static List<View> rows(RecyclerView list)
    {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The item of the action bar's menu, as a person sees it: on the bar, not in its overflow.
     */
    static MenuItem menuItem(MainActivity act, int id)
    {
        // Idling lets the activity rebuild its options menu before the lookup. The cast assumes
        // the AppCompat menu implementation, and the assertion fails if the item sits in the
        // overflow.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
        assertTrue(((MenuItemImpl) item).isActionButton());
        return item;
    }

    static MaterialDrawableBuilder.IconValue icon(MenuItem item)
    {
        // Only works for items whose icon is a MaterialDrawableBuilder IconDrawable; any other
        // drawable throws ClassCastException.
        return ((MaterialDrawableBuilder.IconDrawable) item.getIcon()).icon;
    }

    @Test
    public void detailShowsThePlaceAndItsContactsFavouriteAndFontSize() throws Exception
    {
        MainActivity act = AppTest.start();
        OCVMap map = load(feed("map.json")).value.get(0);
        // The detail fragment gets both the pin and the whole map as arguments, and is pushed like
        // any other screen.
        act.fragmentCoordinator.newFragment(MapDetailViewFragment2.Companion.newInstance(new OCVArgs(
                new SerialPair("item", map.getPins().get(0)), new SerialPair("map", map)), act));
        await(() -> act.findViewById(R.id.map_detail_title) != null);
        assertEquals("Adams Courthouse", ((TextView) act.findViewById(R.id.map_detail_title)).getText().toString());
        assertEquals("County offices", ((TextView) act.findViewById(R.id.map_detail_subtitle)).getText().toString());
        assertEquals("4430 S Adams County Pkwy", ((TextView) act.findViewById(R.id.map_detail_address)).getText().toString());
        assertEquals("County courthouse and clerk.", ((TextView) act.findViewById(R.id.map_detail_description)).getText().toString());
        // A one-element array holds the map, because the lambda cannot assign a local variable.
        GoogleMap[] preview = new GoogleMap[1];
        ((MapView) act.findViewById(R.id.map_detail_map)).getMapAsync(m -> preview[0] = m);
        // The preview is expected to show exactly the one pin, in hybrid map type.
        await(() -> preview[0] != null && preview[0].getMarkers().size() == 1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, preview[0].getMapType());
        String tags = ((TextView) act.findViewById(R.id.map_detail_tags)).getText().toString();
        // Each tag is prefixed with a bullet and the tags are separated by newlines. Only presence
        // is checked, not order.
        assertTrue(tags.contains("\u2022 Public") && tags.contains("\u2022 Parking") && tags.contains("\n"));
        assertEquals(2, ((ViewPager) act.findViewById(R.id.map_detail_view_pager)).getAdapter().getCount());
        ViewGroup dots = act.findViewById(R.id.map_detail_dots);
        // One dot per image, matching the pager's two pages. Tapping the second dot moves the
        // pager to index 1.
        assertEquals(2, dots.getChildCount());
        dots.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) act.findViewById(R.id.map_detail_view_pager)).getCurrentItem());

        List<String> texts = new ArrayList<>();
        List<View> rows = rows(act.findViewById(R.id.map_detail_list));
        for (View row : rows)
        {
            texts.add(((TextView) row.findViewById(R.id.calendar_detail)).getText().toString());
        }
        // Rows alternate a section header with "name : value" entries, in the order phones,
        // emails, links, social media. That is why rows 1, 3 and 5 are the first phone, email and
        // link.
        assertEquals(List.of("Phones", "Front desk : 303-555-0100", "Emails", "Clerk : clerk@adcogov.org", "Links",
                "Website : https://adcogov.org", "Social Media", "Facebook : https://facebook.com/adamscounty",
                "Twitter : adamscounty"), texts);
        // A phone row opens the dialer with a tel: URI, an email row a mailto: URI, and a link row
        // an ACTION_VIEW intent.
        rows.get(1).findViewById(R.id.calendar_detail).performClick();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:303-555-0100", dial.getDataString());
        rows.get(3).findViewById(R.id.calendar_detail).performClick();
        assertEquals("mailto:clerk@adcogov.org", shadowOf(act).getNextStartedActivity().getDataString());
        rows.get(5).findViewById(R.id.calendar_detail).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());

        ((DiscreteSeekBar) act.findViewById(R.id.font_slider)).setProgress(20);
        // Moving the slider to 20 sets the description's text size to 20 and stores 20 under
        // "textSize" in the activity's preferences.
        assertEquals(20f, ((TextView) act.findViewById(R.id.map_detail_description)).getTextSize(), 0.01);
        assertEquals(20, act.preferences.getInt("textSize", 0));

        MenuItem star = menuItem(act, R.id.menu_map_detail_star);
        assertEquals(MaterialDrawableBuilder.IconValue.STAR_OUTLINE, icon(star));
        ((Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_map_detail_star, 0);
        assertTrue(map.getPins().get(0).getFavorited());
        assertEquals(MaterialDrawableBuilder.IconValue.STAR, icon(star));
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After leaving the screen, the "map"/"favorites" store holds the favourited pin's ID.
        assertEquals(List.of("p1"), act.transactionCoordinator.load("map", "favorites"));
    }

    @Test
    public void placeWithoutAddressOrTagsShowsCoordinatesAndPlaceholder() throws Exception
    {
        MainActivity act = AppTest.start();
        OCVMap map = load(feed("map.json")).value.get(0);
        act.fragmentCoordinator.newFragment(MapDetailViewFragment2.Companion.newInstance(new OCVArgs(
                new SerialPair("item", map.getPins().get(3)), new SerialPair("map", map)), act));
        await(() -> act.findViewById(R.id.map_detail_title) != null);
        // Pin 3 has no tags and no address. It is expected to show the placeholder text, a
        // non-empty address line in place of the missing address, and no contact rows.
        assertEquals("No tags assigned.", ((TextView) act.findViewById(R.id.map_detail_tags)).getText().toString());
        assertFalse(((TextView) act.findViewById(R.id.map_detail_address)).getText().toString().isEmpty());
        assertEquals(0, ((RecyclerView) act.findViewById(R.id.map_detail_list)).getChildCount());
    }
}
