/*
 * Stand-in for com.cooltechworks.views.shimmer (not served by any registry here): the loading list,
 * a plain RecyclerView.
 */
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView
{
    public ShimmerRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
