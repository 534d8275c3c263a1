/*
 * Shows a list of fragments as swipeable pages through an adapter that reads this pager's
 * fragments field directly. Both constructors take the FragmentManager from
 * FragmentCoordinator.getInstance(), so a coordinator must already exist.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.coordinators.FragmentCoordinator;

import java.util.Vector;

public class FragmentPager extends ViewPager
{
    /**
     * Pages by index; the adapter sees whatever vector is assigned here.
     */
    Vector<Fragment> fragments = new Vector<>();
    public FragmentPager(@NonNull Context context)
    {
        super(context);
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getManager()));
    }

    public FragmentPager(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getManager()));
    }


    class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        public FragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i)
        {
            return fragments.get(i);
        }

        @Override
        public int getCount()
        {
            // Reports zero pages when no vector has been set.
            return fragments != null ? fragments.size() : 0;
        }
    }

    public void setFragments(Vector<Fragment> fragments)
    {
        this.fragments = fragments;
        // Makes the adapter re-read the new page count after the vector is swapped.
        getAdapter().notifyDataSetChanged();
    }
}
