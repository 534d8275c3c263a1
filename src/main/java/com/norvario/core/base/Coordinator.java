package com.norvario.core.base;

import androidx.annotation.NonNull;

/**
 * A part of the activity's work, with the activity it serves.
 */
public class Coordinator
{
    protected CoordinatorActivity mAct;

    public Coordinator(@NonNull CoordinatorActivity activity)
    {
        mAct = activity;
    }
}
