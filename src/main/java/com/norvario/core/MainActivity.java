package com.norvario.core;

import android.os.Bundle;

import com.norvario.core.base.CoordinatorActivity;

/**
 * The launcher activity: its root screen is the tab bar of HomeFragment.
 */
public class MainActivity extends CoordinatorActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            HomeFragment home = new HomeFragment();
            home.setCoordinatorAct(this);
            fragmentCoordinator.newFragment(home);
        } else
        {
            // The FragmentManager restored the screen shown before the activity was recreated.
            fragmentCoordinator.getFragStack().push(getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
        }
    }
}
