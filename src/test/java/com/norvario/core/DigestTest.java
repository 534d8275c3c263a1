/*
 * Robolectric tests for the Digest tab and for DigestView built directly from a temporary JSON
 * file. The tests read titles, descriptions, dates, images and icons off the bound cards. The
 * shared helpers read a card's text, fetch the list after idling the main looper, and open the tab
 * by selecting the bottom navigation item whose id is 2. Each test polls with AppTest.await and
 * idles the main looper before reading views, because the view's loads and bindings are posted
 * work. The @After hook calls AppTest.settle after every test.
 */
package com.norvario.core;

import static com.norvario.core.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.widget.DigestView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * The Digest tab and its DigestView.
 */
@RunWith(RobolectricTestRunner.class)
public class DigestTest
{
    @After
    public void loadsEnd() throws InterruptedException
    {
        AppTest.settle();
    }

    /**
     * Casts the view found by id to TextView, so an id naming another view type throws
     * ClassCastException, and an id missing from the card throws NullPointerException.
     */
    static String text(View card, int id)
    {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static RecyclerView list(View digest)
    {
        // Idling first runs any layout or adapter update the view has posted. Callers call this
        // inside await conditions, so every poll sees the list's latest state.
        shadowOf(Looper.getMainLooper()).idle();
        return digest.findViewById(R.id.digest_list);
    }

    static MainActivity openTab() throws Exception
    {
        MainActivity act = AppTest.startServed();
        ((BottomNavigationView) act.findViewById(R.id.bottom_nav_bar)).setSelectedItemId(2);
        // The lookup is repeated in each clause because the list may not exist yet when polling
        // starts. The clauses short-circuit, so getAdapter is only reached once the view is there.
        // Three is the item count the tab's feed yields in these tests.
        await(() -> act.findViewById(R.id.digest_list) != null
                && ((RecyclerView) act.findViewById(R.id.digest_list)).getAdapter() != null
                && ((RecyclerView) act.findViewById(R.id.digest_list)).getAdapter().getItemCount() == 3);
        // One more idle lays out the rows, so getChildAt returns real cards to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void tabShowsACardPerItemSearchesAndOpensDetails() throws Exception
    {
        MainActivity act = openTab();
        RecyclerView list = act.findViewById(R.id.digest_list);
        // The first card is read from the laid-out children. The second is bound through
        // MapListTest.row, which creates and binds its own holder, so the result does not depend
        // on how many cards fit on screen.
        View first = list.getChildAt(0), second = MapListTest.row(list, 1);
        assertEquals("Road closure on Bridge St", text(first, R.id.digest_title));
        assertEquals("Bridge St closes for repairs.", text(first, R.id.digest_description));
        // The regex requires a relative part ending in "ago", a bar, then an absolute date and a
        // time after "@". Only the month, the year and a day from 10 to 19 are fixed, so the clock
        // time can vary between runs.
        assertTrue(text(first, R.id.digest_date).matches(".+ ago \\| December 1\\d, 2025 @ .+"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.digest_image_frame).getVisibility());
        // An item with an image shows the image frame and a bitmap icon. The second item has none,
        // so its frame is GONE and its icon is a Material vector drawable, TWITTER here.
        assertTrue(((ImageView) first.findViewById(R.id.digest_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals("No description available.", text(second, R.id.digest_description));
        assertEquals(View.GONE, second.findViewById(R.id.digest_image_frame).getVisibility());
        assertEquals(MaterialDrawableBuilder.IconValue.TWITTER,
                ((MaterialDrawableBuilder.IconDrawable) ((ImageView) second.findViewById(R.id.digest_icon)).getDrawable()).icon);

        EditText search = act.findViewById(R.id.digest_search);
        assertEquals(View.VISIBLE, act.findViewById(R.id.searchBar).getVisibility());
        // The query is upper-case while the matching title is mixed case, so the filter is
        // expected to ignore case. The search is triggered through the IME search action, not by
        // typing alone.
        search.setText("EVENING");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count is checked right after the editor action, before any idle, so the filter is
        // expected to apply synchronously.
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        // Opening a card pushes a detail fragment, so the stack grows from one entry (the tab) to
        // two.
        await(() -> act.fragmentCoordinator.getFragStack().size() == 2);
        assertEquals("Library hours extended", text(act.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_layout).requireView(), R.id.digest_title));
    }

    @Test
    public void overrideRunsInsteadOfTheDetailForItsType() throws Exception
    {
        MainActivity act = openTab();
        List<String> opened = new ArrayList<>();
        ((DigestView) act.findViewById(R.id.digest_list).getParent().getParent().getParent().getParent())
                .overrideOnClick(item -> opened.add(item.getTitle()), 1);
        RecyclerView list = act.findViewById(R.id.digest_list);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Road closure on Bridge St"), opened);
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());
    }

    @Test
    public void refreshShowsWhatTheFeedHoldsNowAndEmptyShowsTheMessage() throws Exception
    {
        MainActivity act = AppTest.start();
        File feed = File.createTempFile("digest", ".json");
        // Starts the feed with one item whose date is 0 and type is 5, so the first load shows
        // exactly one card.
        Files.writeString(feed.toPath(), "[{\"title\":\"Only\",\"date\":0,\"type\":5}]");
        // This DigestView is never attached to the activity's layout. Its list is reached only
        // through the view itself, via the list helper.
        DigestView digest = new DigestView(act, feed.toURI().toString());
        await(() -> list(digest).getAdapter() != null && list(digest).getAdapter().getItemCount() == 1);

        // Overwrites the same file with the stub feed, so three cards after refresh show that
        // refresh re-reads the feed instead of reusing the first result.
        Files.copy(new File("stubs/feeds/digest.json").toPath(), feed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SwipeRefreshLayout refresh = digest.findViewById(R.id.digest_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection so the refresh can be invoked without simulating a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> list(digest).getAdapter().getItemCount() == 3);

        // An empty JSON array is expected to leave no items and make the no-entries message
        // visible.
        Files.writeString(feed.toPath(), "[]");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> digest.findViewById(R.id.no_entries_digest).getVisibility() == View.VISIBLE);
    }

    @Test
    public void preCachedDigestShowsOffline() throws Exception
    {
        MainActivity act = AppTest.start();
        File feed = File.createTempFile("digest", ".json");
        Files.copy(new File("stubs/feeds/digest.json").toPath(), feed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        List<String> said = new ArrayList<>();
        // Both success and error messages go into one list, so each call's outcome is found by its
        // position and the wait counts calls by list size.
        ReturnDelegate<String> report = new ReturnDelegate<String>()
        {
            @Override
            public void receive(String value)
            {
                said.add(value);
            }

            @Override
            public void error(String humanError)
            {
                said.add(humanError);
            }
        };
        DigestView.preCache(act, feed.toURI().toString(), report);
        await(() -> said.size() == 1);
        // A readable file yields the success message. After the file is deleted, the second
        // preCache on the same URI must report the failure message instead.
        assertEquals("Digest downloaded successfully.", said.get(0));
        feed.delete();
        DigestView.preCache(act, feed.toURI().toString(), report);
        await(() -> said.size() == 2);
        assertEquals("Digest couldn't be downloaded.", said.get(1));

        // A fresh activity and view on the now-deleted file still show three items, so the view is
        // expected to fall back to what the first preCache stored.
        DigestView offline = new DigestView(AppTest.start(), feed.toURI().toString());
        await(() -> list(offline).getAdapter() != null && list(offline).getAdapter().getItemCount() == 3);

        // Caches one item under the "digest"/"public" keys. A DigestView given an empty feed URL
        // is then expected to show exactly that one cached item.
        act.transactionCoordinator.cache("digest", "public", new Vector<>(List.of(
                new OCVItem("Cached", "", "", Calendar.getInstance(), new Vector<>(), 1))));
        DigestView publicDigest = new DigestView(act, "");
        await(() -> list(publicDigest).getAdapter() != null && list(publicDigest).getAdapter().getItemCount() == 1);
    }
}
