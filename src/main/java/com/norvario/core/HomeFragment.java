/*
 * Builds the home screen as a tab bar with three pages: a map page and an offender page, each
 * given a feed string resource, a subtype and a title through OCVArgs, and a DigestFragment tied
 * to the activity. onCreateView inflates the layout only the first time and hands back that same
 * view afterwards. onViewInflated returns early once the tab bar has a pager, so returning to this
 * screen does not build the pages again. The tab items pair an icon with a label in the same order
 * as the fragments.
 */
package com.norvario.core;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.features.digest.DigestFragment;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.offender_watch.OffenderWatchFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

/**
 * The root screen: a tab bar with Map, Offender Watch and Digest.
 */
public class HomeFragment extends OCVFragment
{
    /**
     * The view inflated by the first onCreateView call, handed back on every later call.
     */
    private View tabs;

    @Override
    protected void setLayoutID()
    {
        layoutID = R.layout.home_frag;
    }

    /**
     * The tabs' pages live in this view, so it is kept while a screen is shown over it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (tabs == null)
        {
            tabs = super.onCreateView(inflater, container, savedInstanceState);
        }
        return tabs;
    }

    @Override
    protected void onViewInflated()
    {
        TabBarLayout tabBar = (TabBarLayout) getView();
        // A view that already has a pager is left as it is, so the kept view from onCreateView
        // does not get its pages built a second time.
        if (tabBar.pager != null)
        {
            return;
        }
        Vector<Fragment> fragments = new Vector<>();
        // The map page's feed comes from a string resource, and its "title" matches the label of
        // the first tab item below.
        fragments.add(MapFragment2.newInstance(new OCVArgs(new SerialPair("feed", getString(R.string.map_feed)),
                new SerialPair("subtype", "0"), new SerialPair("title", "Map")), mAct));
        fragments.add(OffenderWatchFragment.newInstance(new OCVArgs(new SerialPair("feed", getString(R.string.offenders_feed)),
                new SerialPair("subtype", "2"), new SerialPair("title", "Offender Watch")), mAct));
        // The digest page takes no OCVArgs; it only needs the activity, because its onCreateView
        // builds a DigestView from mAct.
        DigestFragment digest = new DigestFragment();
        digest.setCoordinatorAct(mAct);
        fragments.add(digest);
        // Items are added in the same order as the fragments, so the i-th icon and label belong to
        // the i-th page.
        Vector<Pair<Drawable, String>> items = new Vector<>();
        items.add(new Pair<>(icon(android.R.drawable.ic_menu_mapmode), "Map"));
        items.add(new Pair<>(icon(android.R.drawable.ic_menu_myplaces), "Offender Watch"));
        items.add(new Pair<>(icon(android.R.drawable.ic_menu_agenda), "Digest"));
        // The selected colour is the shared static appColor; the foreground and unselected colours
        // come from colour resources.
        tabBar.setFragments(fragments, items, CoordinatorActivity.appColor,
                ContextCompat.getColor(mAct, R.color.foreground), ContextCompat.getColor(mAct, R.color.tab_unselected));
    }

    private Drawable icon(int id)
    {
        // mutate() gives this drawable its own state, so tinting one tab's icon does not change
        // other users of the same platform drawable.
        return ContextCompat.getDrawable(mAct, id).mutate();
    }

    /**
     * Required by OCVFragment; this screen handles no clicks of its own.
     */
    @Override
    public void onClick(View v)
    {
    }
}
