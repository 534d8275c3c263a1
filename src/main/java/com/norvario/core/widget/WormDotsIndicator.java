/*
 * Draws a row of round dots for a ViewPager and keeps it in step with the pager. setViewPager
 * stores the pager and registers listeners for adapter swaps and page selections. Each of those
 * events, like setViewPager itself, calls refresh, which removes every dot and builds one per page
 * anew. The current page's dot is opaque and the rest are faded.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.CoordinatorActivity;

/**
 * One dot per page of a ViewPager, the current page's dot marked; when dots are clickable a tap on
 * a dot turns to its page.
 */
public class WormDotsIndicator extends LinearLayout {
    private ViewPager pager;
    /**
     * Read when a dot is tapped, so changing it affects dots already drawn without a refresh.
     */
    private boolean dotsClickable;

    public WormDotsIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                refresh();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    public void setDotsClickable(boolean clickable) {
        dotsClickable = clickable;
    }

    /**
     * Needs setViewPager to have run first, since pager is dereferenced at once. A change in the
     * adapter's page count shows only at the next adapter swap or page selection.
     */
    private void refresh() {
        removeAllViews();
        // With no adapter, count is 0 and the row stays empty.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Converts 10 dp to pixels. At density 2.0 a dot is 20 px with 10 px margins on each side,
        // so each dot takes 40 px along the row.
        int size = Math.round(10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // A per-dot copy, since the click listener below can't capture the changing loop
            // variable.
            final int page = i;
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The colour is read again on each refresh, so a changed appColor shows after the next
            // page change.
            shape.setColor(CoordinatorActivity.appColor);
            dot.setBackground(shape);
            dot.setSelected(i == pager.getCurrentItem());
            // The selected state sets the alpha: 1 for the current page, 0.3 for the others.
            dot.setAlpha(dot.isSelected() ? 1f : 0.3f);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dotsClickable) {
                        pager.setCurrentItem(page);
                    }
                }
            });
        }
    }
}
