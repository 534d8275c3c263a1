package com.norvario.core.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * A screen of the app. Its hash comes from its class and its arguments, so the same screen with
 * the same arguments is found again by the FragmentCoordinator.
 */
public class BaseFragment extends Fragment
{
    public String hash = getClass().getName();
    public CoordinatorActivity mAct;

    public void setCoordinatorAct(CoordinatorActivity activity)
    {
        mAct = activity;
    }

    @Override
    public void setArguments(@Nullable Bundle args)
    {
        super.setArguments(args);
        hash = getClass().getName() + "#" + Objects.hashCode(args == null ? null : args.getSerializable("args"));
    }

    /**
     * Runs when the FragmentCoordinator pops this screen.
     */
    public void onFragmentPopped()
    {
    }
}
