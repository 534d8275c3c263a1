/*
 * Hosts the app's screens and builds the coordinators in onCreate, giving each of them this
 * activity. Back presses and the action bar's up button both pop a screen through
 * fragmentCoordinator. It also holds a loading flag and a private preferences file, and offers
 * helpers for toasts, background colour, empty-string checks and relative times.
 */
package com.norvario.core.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvario.core.R;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;

/**
 * The activity every screen runs in: its screens are fragments in R.id.fragment_layout, pushed and
 * popped through fragmentCoordinator; the other coordinators do its work for them.
 */
public class CoordinatorActivity extends AppCompatActivity
{
    /**
     * Static and not final, so one colour is shared by every activity and can be changed at
     * runtime; HomeFragment passes it to the tab bar as the selected colour.
     */
    public static int appColor = Color.parseColor("#1565C0");

    public FragmentCoordinator fragmentCoordinator;
    public TransactionCoordinator transactionCoordinator;
    public NetworkCoordinator networkCoordinator;
    public PermissionCoordinator permissionCoordinator;
    public LocationCoordinator locationCoordinator;
    public SharedPreferences preferences;

    /**
     * Only set and read through startLoading, stopLoading and isLoading; none of them touches a
     * view.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        networkCoordinator = new NetworkCoordinator(this);
        transactionCoordinator = new TransactionCoordinator(this);
        permissionCoordinator = new PermissionCoordinator(this);
        locationCoordinator = new LocationCoordinator(this);
        // Subclasses such as MainActivity use these coordinators only after super.onCreate has
        // returned.
        fragmentCoordinator = new FragmentCoordinator(this);
    }

    public void startLoading()
    {
        loading = true;
    }

    public void stopLoading()
    {
        loading = false;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void showBackButton()
    {
        // Needs an action bar from the theme or a set toolbar; without one getSupportActionBar
        // returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideBackButton()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void hideCacheMessage()
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up button behaves exactly like back and pops the top screen.
            fragmentCoordinator.popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so back does not finish the activity here; what
        // happens is left to popBackStack.
        fragmentCoordinator.popBackStack();
    }

    public void displayToast(final String message)
    {
        // Posting to the UI thread lets background threads show a toast; on the main thread
        // runOnUiThread runs the task at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(CoordinatorActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void updateBGToAppColor(View view)
    {
        view.setBackgroundColor(appColor);
    }

    public boolean isNullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /**
     * How long ago a time given in seconds since the epoch was, e.g. "5 minutes ago".
     */
    public String getTimeDifference(long seconds)
    {
        // Both values are in seconds. A time in the future gives a negative difference, which
        // falls under "Just now".
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 60)
        {
            return "Just now";
        }
        // sizes[i] is how many units[i-1] make one units[i]; sizes[0] is used only to turn seconds
        // into minutes.
        long[] sizes = {60, 60, 24, 7};
        String[] units = {"minute", "hour", "day", "week"};
        int unit = 0;
        ago /= 60;
        // For example, 7500 seconds gives 125 minutes; 125 >= 60 turns this into 2 hours, and 2 <
        // 24 stops the loop, giving "2 hours ago". Integer division drops the rest.
        while (unit < 3 && ago >= sizes[unit + 1])
        {
            ago /= sizes[++unit];
        }
        // "s" is added unless the count is exactly 1. Weeks is the largest unit, so 365 days shows
        // as "52 weeks ago".
        return ago + " " + units[unit] + (ago == 1 ? "" : "s") + " ago";
    }
}
