/*
 * A FrameLayout base that keeps its context, cast to CoordinatorActivity, in mAct and then calls
 * the subclass's inflate() from the constructor unless viewInitialize is false. Every shorter
 * constructor passes a null AttributeSet, a defStyleAttr of 0 or viewInitialize true where it has
 * none. onResume and onDestroy are empty hooks.
 */
package com.norvario.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A view that inflates its own layout (inflate()) when it is built, unless viewInitialize is false.
 */
public abstract class BaseView extends FrameLayout
{
    protected CoordinatorActivity mAct;

    public BaseView(Context context)
    {
        this(context, null, 0, true);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0, true);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, true);
    }

    public BaseView(Context context, boolean viewInitialize)
    {
        this(context, null, 0, viewInitialize);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, boolean viewInitialize)
    {
        this(context, attrs, 0, viewInitialize);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean viewInitialize)
    {
        super(context, attrs, defStyleAttr);
        // Only a CoordinatorActivity context works here; any other context makes this cast throw.
        mAct = (CoordinatorActivity) context;
        if (viewInitialize)
        {
            // inflate runs inside the constructor chain, before a subclass's own field
            // initializers have run. Subclasses must not rely on those fields in inflate; passing
            // viewInitialize false lets them call it later.
            inflate();
        }
    }

    protected abstract void inflate();

    public void onResume()
    {
    }

    public void onDestroy()
    {
    }
}
