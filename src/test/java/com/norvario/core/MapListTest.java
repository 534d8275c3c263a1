/*
 * Tests for the Map screen, which pages between the map and a list of pins in a ViewPager. The
 * tests cover the toolbar toggle, the load-failure toast, list rows with their section indexer and
 * fast-scroll indicator, and the search dialog's effect on both pages. The helpers switch pages,
 * bind rows directly through the adapter and read a row's text only when it is visible. The dialog
 * helpers click, pick and ticked come from MapScreenTest and work on the latest dialog. Filters
 * applied on one page are checked on the other to show that both share the same result.
 */
package com.norvario.core;

import static com.norvario.core.AppTest.await;
import static com.norvario.core.MapScreenTest.click;
import static com.norvario.core.MapScreenTest.dialog;
import static com.norvario.core.MapScreenTest.openMap;
import static com.norvario.core.MapScreenTest.pick;
import static com.norvario.core.MapScreenTest.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.junit.Assert;

import java.util.List;
import java.util.Vector;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * The Map screen that holds the map and the list, and the list page.
 */
@RunWith(RobolectricTestRunner.class)
public class MapListTest
{
    @After
    public void loadsEnd() throws InterruptedException
    {
        AppTest.settle();
    }

    /**
     * Returns null for a view that is GONE or INVISIBLE, so assertNull means the field is hidden,
     * not empty.
     */
    static String text(View row, int id)
    {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static void page(MainActivity act, int page)
    {
        ((ViewPager) act.findViewById(R.id.map_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row position of the list, bound as the list binds it.
     */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position)
    {
        // Creates a holder with view type 0 and binds the given position into it, as if scrolled
        // into view. This assumes every row uses view type 0; the unchecked cast is why the
        // warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static RecyclerView list(MainActivity act)
    {
        shadowOf(Looper.getMainLooper()).idle();
        return act.findViewById(R.id.map_list);
    }

    @Test
    public void mapTabLoadsItsFeedAndTheToggleSwitchesPages() throws Exception
    {
        // On the map page the toggle shows the MENU icon. After the toggle runs, the pager is on
        // page 1 and the icon is MAP.
        MainActivity act = openMap();
        ViewPager pager = act.findViewById(R.id.map_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(MaterialDrawableBuilder.IconValue.MENU, MapFeedTest.icon(MapFeedTest.menuItem(act, R.id.menu_view_toggle)));
        ((androidx.appcompat.widget.Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_view_toggle, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(MaterialDrawableBuilder.IconValue.MAP, MapFeedTest.icon(MapFeedTest.menuItem(act, R.id.menu_view_toggle)));

        // A MapFragment2 whose feed does not exist is expected to leave the stack at one entry and
        // show a toast naming the feed URL.
        act.fragmentCoordinator.newFragment(MapFragment2.newInstance(new OCVArgs(
                new SerialPair("feed", "http://127.0.0.1:8808/missing.json"), new SerialPair("subtype", "1")), act));
        await(() -> act.fragmentCoordinator.getFragStack().size() == 1);
        assertEquals("Couldn't load the content: http://127.0.0.1:8808/missing.json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsARowPerPinWithItsLetterAndOpensDetails() throws Exception
    {
        MainActivity act = openMap();
        page(act, 1);
        RecyclerView list = list(act);
        assertEquals(4, list.getAdapter().getItemCount());
        View court = list.getChildAt(0);
        assertEquals("Adams Courthouse", text(court, R.id.map_list_item_title));
        assertEquals("County offices", text(court, R.id.map_list_item_subtitle));
        assertEquals("4430 S Adams County Pkwy", text(court, R.id.map_list_item_addr));
        assertNotNull(text(court, R.id.map_list_item_date));
        assertNotNull(((ImageView) court.findViewById(R.id.map_list_item_pin)).getDrawable());
        // Rows 2 and 3 are bound directly, so hidden fields are checked even when those rows are
        // off screen: the third row has no address, the fourth no subtitle and no date.
        View fair = row(list, 2);
        Assert.assertNull(text(fair, R.id.map_list_item_addr));
        View park = row(list, 3);
        Assert.assertNull(text(park, R.id.map_list_item_subtitle));
        Assert.assertNull(text(park, R.id.map_list_item_date));

        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // Sections are first letters of the rows. Position 2 is in "L" and position 3 in "R".
        // getPositionForSection(2) = 2 means section index 2 ("L") starts at row 2, which gives
        // one row each for A, B, L and R.
        assertEquals("L", sections.getSections()[sections.getSectionForPosition(2)]);
        assertEquals("R", sections.getSections()[sections.getSectionForPosition(3)]);
        assertEquals(2, sections.getPositionForSection(2));
        ((VerticalRecyclerViewFastScroller) act.findViewById(R.id.map_fast_scroller)).getOnScrollListener().onScrolled(list, 0, 0);
        View indicator = act.findViewById(R.id.map_fast_scroller_section_title_indicator);
        assertEquals("A", ((TextView) ((android.view.ViewGroup) indicator).getChildAt(0)).getText().toString());

        list.getChildAt(1).performClick();
        await(() -> act.findViewById(R.id.map_detail_title) != null);
        assertEquals("Brighton Library", ((TextView) act.findViewById(R.id.map_detail_title)).getText().toString());
    }

    @Test
    public void listSearchFiltersAndStaysFilteredClearReopensCancelResets() throws Exception
    {
        // Caches the pin ID "p2" as a favourite on an earlier activity before the map opens. The
        // favourites filter later yields only Brighton Library.
        AppTest.start().transactionCoordinator.cache("map", "favorites", new Vector<>(List.of("p2")));
        MainActivity act = openMap();
        page(act, 1);
        click(act, R.id.pin_search_button);
        ((EditText) dialog().findViewById(R.id.search)).setText("park");
        click(dialog(), R.id.map_search);
        assertEquals(1, list(act).getAdapter().getItemCount());
        page(act, 0);
        // A search made on the list page also limits the map page, which then has a single marker.
        assertEquals(1, MapScreenTest.map.getMarkers().size());
        page(act, 1);
        assertEquals("Reservoir Park", text(list(act).getChildAt(0), R.id.map_list_item_title));

        click(act, R.id.pin_search_button);
        ((EditText) dialog().findViewById(R.id.search)).setText("");
        // Ticking the second county leaves the query empty and offers that county's two cities.
        // Ticking the second city then narrows the list to one place.
        pick(dialog(), R.id.map_search_county_select, 1);
        assertEquals(List.of("Boulder"), ticked(dialog(), R.id.map_search_county_select));
        assertEquals(2, ((AdapterView<?>) dialog().findViewById(R.id.map_search_city_select)).getAdapter().getCount());
        pick(dialog(), R.id.map_search_city_select, 1);
        click(dialog(), R.id.map_search);
        assertEquals(1, list(act).getAdapter().getItemCount());
        assertEquals("Reservoir Park", text(list(act).getChildAt(0), R.id.map_list_item_title));

        click(act, R.id.pin_search_button);
        // Ticking the first county as well keeps the city still ticked and widens the list to
        // three rows.
        pick(dialog(), R.id.map_search_county_select, 0);
        assertEquals(List.of("Lafayette"), ticked(dialog(), R.id.map_search_city_select));
        click(dialog(), R.id.map_search);
        assertEquals(3, list(act).getAdapter().getItemCount());

        click(act, R.id.pin_search_button);
        // Clear unticks every county before the type is picked, so earlier choices do not combine
        // with the type filter.
        click(dialog(), R.id.map_search_clear);
        assertEquals(List.of(), ticked(dialog(), R.id.map_search_county_select));
        pick(dialog(), R.id.map_search_type_select, 1);
        click(dialog(), R.id.map_search);
        assertEquals(2, list(act).getAdapter().getItemCount());

        click(act, R.id.pin_search_button);
        click(dialog(), R.id.map_search_clear);
        pick(dialog(), R.id.map_search_tags_select, 1);
        click(dialog(), R.id.map_search);
        assertEquals(2, list(act).getAdapter().getItemCount());

        click(act, R.id.pin_search_button);
        click(dialog(), R.id.map_search_clear);
        ((CompoundButton) dialog().findViewById(R.id.map_search_favorites)).setChecked(true);
        click(dialog(), R.id.map_search);
        // Only the place with the cached favourite ID remains.
        assertEquals(1, list(act).getAdapter().getItemCount());
        assertEquals("Brighton Library", text(list(act).getChildAt(0), R.id.map_list_item_title));

        click(act, R.id.pin_search_button);
        // Cancel drops the active filter, so both the map and the list show all four places again.
        click(dialog(), R.id.map_search_cancel);
        page(act, 0);
        assertEquals(4, MapScreenTest.map.getMarkers().size());
        page(act, 1);
        assertEquals(4, list(act).getAdapter().getItemCount());

        click(act, R.id.legend_button);
        // The list page has its own legend button, and its legend lists the same two pin types as
        // the map page.
        assertEquals(2, ((RecyclerView) dialog().findViewById(R.id.dialog_map_legend_container)).getAdapter().getItemCount());
    }
}
