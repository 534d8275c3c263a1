package com.norvario.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = act.findViewById(R.id.bottom_nav_bar);
        for (int tab = 0; tab < bar.getMenu().size(); tab++)
        {
            bar.setSelectedItemId(tab);
            for (int i = 0; i < 40; i++)
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("== Tab: " + bar.getMenu().getItem(tab).getTitle());
            print(act.findViewById(R.id.tab_bar_pager));
        }
    }

    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
