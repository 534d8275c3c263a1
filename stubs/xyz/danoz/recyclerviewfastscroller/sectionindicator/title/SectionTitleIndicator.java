/*
 * Stand-in for xyz.danoz.recyclerviewfastscroller (the served 0.1.3 is built on the old support
 * RecyclerView, which the androidx code cannot pass to it).
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the title of the section in view.
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout
{
    private final TextView title;

    public SectionTitleIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(24);
        title.setPadding(24, 8, 24, 8);
        addView(title);
    }

    public abstract void setSection(T section);

    public void setTitleText(String text)
    {
        title.setText(text);
    }

    public void setIndicatorBackgroundColor(int color)
    {
        setBackgroundColor(color);
    }
}
