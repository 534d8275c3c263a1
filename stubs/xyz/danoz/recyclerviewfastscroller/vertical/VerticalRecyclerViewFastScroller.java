/*
 * Stand-in for xyz.danoz.recyclerviewfastscroller (the served 0.1.3 is built on the old support
 * RecyclerView, which the androidx code cannot pass to it).
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * As the list scrolls, its indicator shows the section of the first row in view, which the list's
 * adapter gives as a SectionIndexer.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout
{
    private RecyclerView recyclerView;
    private SectionTitleIndicator<Object> indicator;

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void setSectionIndicator(SectionTitleIndicator<?> indicator)
    {
        this.indicator = (SectionTitleIndicator<Object>) indicator;
    }

    public RecyclerView.OnScrollListener getOnScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView list, int dx, int dy)
            {
                int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
                if (indicator != null && first >= 0 && list.getAdapter() instanceof SectionIndexer)
                {
                    SectionIndexer indexer = (SectionIndexer) list.getAdapter();
                    int section = indexer.getSectionForPosition(first);
                    if (section >= 0)
                    {
                        indicator.setSection(indexer.getSections()[section]);
                    }
                }
            }
        };
    }
}
