package com.norvario.core.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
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

    /**
     * A screen that the FragmentManager restores after the activity is recreated gets the new
     * activity here.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        mAct = (CoordinatorActivity) context;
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
