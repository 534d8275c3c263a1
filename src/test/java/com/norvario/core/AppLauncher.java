package com.norvario.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
            for (int i = 0; i < 40; i++)
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println("== Tab: " + bar.getMenu().getItem(tab).getTitle());
            print(act.findViewById(R.id.tab_bar_pager));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The texts of the shown views below view (of a pager, its current page only), and the
     * markers of a map.
     */
    private static void print(View view)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof MapView)
        {
            ((MapView) view).getMapAsync(map -> map.getMarkers().forEach(m -> System.out.println("   [marker] " + m.getTitle())));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View child = ((ViewGroup) view).getChildAt(i);
            if (!(view instanceof ViewPager) || child.getLeft() == ((ViewPager) view).getCurrentItem() * view.getWidth())
            {
                print(child);
            }
        }
    }
}
