/*
 * Builds a bottom navigation tab bar bound to a FragmentPager from an inflated layout.
 * setFragments pairs fragment i with menu item i, giving the item id i, so picking an item shows
 * page i and swiping to page i selects item i. Every selection unchecks all items and clears every
 * fragment's visibility hint before marking the chosen one, and the bar starts on the first tab.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TabBarLayout extends BaseView
{
    /**
     * Both views are found only in setFragments and stay null before it runs.
     */
    public BottomNavigationView view;
    public FragmentPager pager;
    private Vector<Fragment> fragments = new Vector<>();
    private List<Integer> ids = new ArrayList<>();

    public TabBarLayout(Context context)
    {
        super(context);
    }

    public TabBarLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TabBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean viewInitialize)
    {
        super(context, attrs, defStyleAttr, viewInitialize);
    }

    public TabBarLayout(Context context, boolean viewInitialize)
    {
        super(context, viewInitialize);
    }

    public TabBarLayout(Context context, @Nullable AttributeSet attrs, boolean viewInitialize)
    {
        super(context, attrs, viewInitialize);
    }

    @Override
    protected void inflate()
    {
        // The layout must contain tab_bar_pager and bottom_nav_bar, which setFragments looks up.
        inflate(mAct, R.layout.tab_bar_layout, this);
    }

    /**
     * f and items must be the same length, and index i of each describes the same tab; the colours
     * are ARGB ints.
     */
    public void setFragments(Vector<Fragment> f, Vector<Pair<Drawable, String>> items, @ColorInt int backgroundColor, @ColorInt int selectedItemTint, @ColorInt int otherItemTint)
    {
        pager = (FragmentPager) findViewById(R.id.tab_bar_pager);
        view = (BottomNavigationView) findViewById(R.id.bottom_nav_bar);
        if (items.size() != f.size())
        {
            throw new IllegalArgumentException();
        }
        fragments = f;
        // Keeps every other page alive, e.g. four tabs give a limit of three.
        pager.setOffscreenPageLimit(f.size()-1);
        pager.setFragments(fragments);
        view.setItemBackground(new ColorDrawable(backgroundColor));

        // ColorStateList uses the colour of the first state that matches, taken from colors at the
        // same index. The first entry here matches unchecked items, which take otherItemTint, and
        // the second matches the checked item, which takes selectedItemTint.
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int colors[] = {otherItemTint, selectedItemTint};
        view.setItemIconTintList(new ColorStateList(states, colors));
        view.setItemTextColor(new ColorStateList(states, colors));

        Menu menu = view.getMenu();
        // Falls back to an empty menu resource so items can be added.
        if (menu == null)
        {
            view.inflateMenu(R.menu.menu_empty);
            menu = view.getMenu();
        }
        // The item id is the item's index, which is the page index used by both listeners.
        int id = 0;
        for(Pair<Drawable, String> set : items)
        {
            int itemId = ids.size();
            MenuItem item = menu.add(Menu.NONE, id, itemId, set.second);
            item.setIcon(set.first);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setVisible(true);
            id++;
        }

        Menu finalMenu = menu;
        view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                // The item id is the page index, so item 2 shows page 2.
                pager.setCurrentItem(item.getItemId());
                // Clears the checked state and visibility hint of every tab so only the chosen one
                // ends up marked.
                for(int i=0; i<finalMenu.size();i++)
                {
                    finalMenu.getItem(i).setChecked(false);
                    f.get(i).setUserVisibleHint(false);
                }

                f.get(item.getItemId()).setUserVisibleHint(true);
                item.getIcon().setTint(selectedItemTint);
                item.setChecked(true);
                return true;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the bar in step when the user swipes; the item listener then updates hints
                // and checks.
                view.setSelectedItemId(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Selects the first tab so page 0 starts visible and marked.
        view.setSelectedItemId(0);
    }
}
