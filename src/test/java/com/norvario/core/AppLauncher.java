package com.norvario.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * README's start command: starts the launcher activity, lets the feeds load, and prints the texts
 * each tab shows. Not a test (surefire leaves it out unless named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
    @Test
    public void launch() throws Exception
    {
        // The person starting the app allows its location prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = act.findViewById(R.id.bottom_nav_bar);
        for (int tab = 0; tab < bar.getMenu().size(); tab++)
        {
            bar.setSelectedItemId(tab);
            // The tab's content (its map's markers or its list's rows), up to a deadline.
            List<String> shown = new ArrayList<>();
            long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
            do
            {
                Thread.sleep(10);
                shown.clear();
                collect(act.findViewById(R.id.tab_bar_pager), shown);
                shadowOf(Looper.getMainLooper()).idle();
            } while (shown.stream().noneMatch(line -> line.startsWith("[")) && System.nanoTime() < deadline);
            System.out.println("== Tab: " + bar.getMenu().getItem(tab).getTitle());
            shown.forEach(line -> System.out.println("   " + line));
        }
    }

    /**
     * The texts of the shown views below view (of a pager, its current page only), the rows of a
     * list and, once the main looper runs, the markers of a map.
     */
    private static void collect(View view, List<String> shown)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view.getParent() instanceof RecyclerView)
        {
            shown.add("[row]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof MapView)
        {
            ((MapView) view).getMapAsync(map -> map.getMarkers().forEach(m -> shown.add("[marker] " + m.getTitle())));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View child = ((ViewGroup) view).getChildAt(i);
            if (!(view instanceof ViewPager) || child.getLeft() == ((ViewPager) view).getCurrentItem() * view.getWidth())
            {
                collect(child, shown);
            }
        }
    }
}
