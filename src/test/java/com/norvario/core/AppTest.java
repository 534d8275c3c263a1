/*
 * Drives MainActivity under Robolectric to check the tab bar, the screen stack kept by
 * fragmentCoordinator, and recreation. Helpers start the activity, pump the main looper until a
 * condition holds, and after every test wait for background parses to finish, so no load ends
 * inside the next test. Tests that go through the real start can use a small HTTP server on the
 * loopback that returns files from stubs/feeds and starts once per JVM. A blank Screen fragment,
 * whose arguments carry only a number, is used for pushing screens.
 */
package com.norvario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.pager.FragmentPager;
import com.norvario.core.features.offender_watch.OffenderWatchViewFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.net.URI;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The app's start, its tab bar, navigation and storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * Returns an empty View, so screens can be pushed with no layout or feed; screen(n) builds
     * them.
     */
    public static class Screen extends BaseFragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return new View(getContext());
        }
    }

    /**
     * Set by every start(), so it controls the activity started last. The recreation test reads it
     * after MapScreenTest.openMap.
     */
    static ActivityController<MainActivity> controller;

    /**
     * setup() creates, starts and resumes the activity; idling the main looper then runs whatever
     * those steps posted.
     */
    static MainActivity start()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Runs the main looper until done holds, for work that ends on background threads, up to a
     * deadline of 30 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        // 30_000_000_000 ns is 30 s, measured on nanoTime, which clock changes don't affect.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline)
        {
            // Each pass runs the posted main-thread work, then sleeps 5 ms so background threads
            // can post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs what was posted after the last check. The assert then fails the test
        // if the deadline came first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until no thread runs the app's code and the parsers' pool is idle, so that the loads a
     * test began hand in their results before it ends, not in the next test.
     */
    static void settle() throws InterruptedException
    {
        // Cast to reach the active count and the queue. A task that is queued but not yet taken by
        // a thread shows only in the queue, not in any stack.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A thread counts as busy when any of its frames belongs to a com.norvario class. Frames
        // of AppTest and its nested and lambda classes are excepted, because the feed server's
        // thread waits forever inside an AppTest lambda and would otherwise keep this false. The
        // calling thread is excepted because it is the one running this check, possibly from
        // another test class.
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.norvario")
                        && !f.getClassName().startsWith(AppTest.class.getName())))
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /**
     * Runs after each test of this class, so the loads a test began deliver their results before
     * the next test's activity exists.
     */
    @After
    public void loadsEnd() throws InterruptedException
    {
        settle();
    }

    /**
     * Static, so one server serves every test in the JVM. It is read and set only inside the
     * synchronized serveFeeds.
     */
    private static boolean served;

    /**
     * The feed server stand-in (stubs/feeds) at the address the app's settings name, for the tests
     * that go through the app's start. The port is shared with the tests of another checkout that
     * run at the same time, so that either's server answers while the other's has ended.
     */
    static synchronized void serveFeeds()
    {
        if (served)
        {
            return;
        }
        try
        {
            ServerSocketChannel server = ServerSocketChannel.open();
            // SO_REUSEPORT lets another process bind the same address and port while this one
            // holds it.
            server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
            // Bound to the loopback only, so nothing off the machine reaches it.
            server.bind(new InetSocketAddress("127.0.0.1", 8808));
            // One thread serves connections one after another, so a slow client delays the next
            // one.
            Thread thread = new Thread(() -> {
                while (true)
                {
                    try (Socket socket = server.socket().accept())
                    {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Maps the request line to a file. For "GET /digest.json?x=1 HTTP/1.1" it
                        // takes the second word, keeps its path without the query, and reads
                        // stubs/feeds/digest.json relative to the working directory.
                        File file = new File("stubs/feeds" + URI.create(request.readLine().split(" ")[1]).getPath());
                        // Skips the headers up to the blank line. If a connection closes earlier,
                        // readLine returns null and the resulting exception ends only this
                        // connection, in the catch.
                        while (!request.readLine().isEmpty())
                        {
                            // the request's headers
                        }
                        // A missing file is answered with a 404 and an empty body.
                        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                        // Content-Length lets the client read exactly the body. Closing the socket
                        // at the end of the try block ends the response, as Connection: close
                        // announces.
                        socket.getOutputStream().write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                        socket.getOutputStream().write(body);
                    } catch (Exception e)
                    {
                        // the connection ended early; the next one is served
                    }
                }
            });
            // A daemon thread, so its endless loop doesn't keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
            // Set only when the bind succeeded. After the IOException below it stays false, so a
            // later call tries to bind again.
            served = true;
        } catch (IOException e)
        {
            // already served, by README's server
        }
    }

    static String feed(String name)
    {
        // Returns an absolute file URI of a stub, resolved against the working directory. For
        // example, feed("digest.json") names stubs/feeds/digest.json.
        return new File("stubs/feeds/" + name).toURI().toString();
    }

    /**
     * The app started as a person starts it: feeds served, its location prompt allowed.
     */
    static MainActivity startServed()
    {
        // The server and the permissions come first, because start creates and resumes the
        // activity in one go, and anything read then must already be in place.
        serveFeeds();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return start();
    }

    static Screen screen(int n)
    {
        // Two screens built with the same n carry equal arguments. The push-pop test relies on
        // that to return to its first screen.
        Screen screen = new Screen();
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", new OCVArgs(new SerialPair("n", n)));
        screen.setArguments(bundle);
        return screen;
    }

    static boolean backShown(MainActivity act)
    {
        // Tests the home-as-up bit of the action bar's display options, which is set while the
        // back arrow shows.
        return (act.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void startShowsTabBarWhoseTabsAndSwipesSelectPages()
    {
        MainActivity act = start();
        BottomNavigationView bar = act.findViewById(R.id.bottom_nav_bar);
        FragmentPager pager = act.findViewById(R.id.tab_bar_pager);
        assertEquals(3, bar.getMenu().size());
        assertEquals("Digest", bar.getMenu().getItem(2).getTitle().toString());
        assertTrue(bar.getMenu().getItem(0).isChecked());
        assertEquals(act.getColor(R.color.foreground),
                bar.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(act.getColor(R.color.tab_unselected), bar.getItemIconTintList().getColorForState(new int[]{}, 0));

        // Menu item ids equal their positions here: the view found by id 2 belongs to the third
        // tab, and clicking it turns the pager to page 2.
        bar.findViewById(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(bar.getMenu().getItem(2).isChecked());
        assertFalse(bar.getMenu().getItem(0).isChecked());

        // The other direction: turning the pager selects the matching tab.
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedItemId());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void screensPushPopAndReturnToAnExistingEntry()
    {
        MainActivity act = start();
        // The top of the stack right after start, the screen shown before anything is pushed.
        BaseFragment root = (BaseFragment) act.fragmentCoordinator.getFragStack().peek();
        assertFalse(backShown(act));

        List<String> ran = new ArrayList<>();
        Screen first = screen(1);
        act.fragmentCoordinator.newFragment(first);
        // Pop listeners are tied to one fragment each. Only the popped fragment's listener runs,
        // which the check after the first back confirms.
        act.fragmentCoordinator.addOnFragmentPoppedListener(() -> ran.add("first"), first);
        act.fragmentCoordinator.addOnFragmentPoppedListener(() -> ran.add("root"), root);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backShown(act));
        assertSame(first, act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout));

        // Pushes screens 2 to 5, then screen(1) again. Its equal arguments return the coordinator
        // to the first screen and drop the four above it, leaving root and first on the stack.
        for (int n = 2; n <= 5; n++)
        {
            act.fragmentCoordinator.newFragment(screen(n));
        }
        act.fragmentCoordinator.newFragment(screen(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, act.fragmentCoordinator.getFragStack().size());
        assertSame(first, act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout));

        // Back pops only the first screen: its listener runs, the root's doesn't, and the back
        // arrow hides.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first"), ran);
        assertFalse(backShown(act));
        assertSame(root, act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
        assertEquals(3, ((BottomNavigationView) act.findViewById(R.id.bottom_nav_bar)).getMenu().size());

        // Back on the root screen finishes the activity instead of popping.
        act.onBackPressed();
        assertTrue(act.isFinishing());

        MainActivity other = start();
        other.fragmentCoordinator.newFragment(screen(1));
        other.fragmentCoordinator.newFragment(screen(2));
        shadowOf(Looper.getMainLooper()).idle();
        // clearBackStack leaves a single entry showing the home screen, however many screens were
        // pushed.
        other.fragmentCoordinator.clearBackStack();
        assertEquals(1, other.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof HomeFragment);
    }

    @Test
    public void aRecreatedActivityKeepsItsTabsAndScreensWorking() throws Exception
    {
        MapScreenTest.openMap();
        // recreate acts on the activity of the last start(), through the shared controller.
        controller.recreate();
        MainActivity act = controller.get();
        // The map view is looked up again, because the rebuilt activity has new views.
        await(() -> act.findViewById(R.id.map_view) != null);
        ((MapView) act.findViewById(R.id.map_view)).getMapAsync(m -> MapScreenTest.map = m);
        // Waits until the rebuilt map shows four markers and loading has ended.
        await(() -> MapScreenTest.map.getMarkers().size() == 4 && !act.isLoading());
        ((Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_view_toggle, 0);
        assertEquals(1, ((ViewPager) act.findViewById(R.id.map_pager)).getCurrentItem());

        ((BottomNavigationView) act.findViewById(R.id.bottom_nav_bar)).setSelectedItemId(1);
        // Switching to tab 1 must bring up the offender watch page and finish its load.
        await(() -> OffenderWatchTest.page(act, OffenderWatchViewFragment.class) != null && !act.isLoading());
        OffenderWatchTest.toggle(act);
        assertEquals("Map", MapFeedTest.menuItem(act, R.id.offender_watch_view_toggle).getTitle().toString());

        // A marker tap pushes one screen, which gives a stack of two.
        MapScreenTest.map.clickMarker(MapScreenTest.map.getMarkers().get(0));
        await(() -> act.fragmentCoordinator.getFragStack().size() == 2);
        // Back from that screen must pop to the home fragment rather than finish the recreated
        // activity.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof HomeFragment);
    }
}
