/*
 * A base screen that gets its layout resource from the subclass through setLayoutID on each
 * onCreateView and inflates it without attaching it. onViewCreated then calls onViewInflated, so
 * subclasses can look up views. setArguments unpacks the OCVArgs and the "title" entry into public
 * fields that subclasses and callers read.
 */
package com.norvario.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.utility.OCVArgs;

/**
 * A screen built from the layout that setLayoutID names; onViewInflated runs once it is inflated.
 * Its OCVArgs, stored under "args", are held in the field arguments.
 */
public abstract class OCVFragment extends BaseFragment
{
    protected int layoutID;
    protected Bundle savedInstanceState;
    public OCVArgs arguments;
    public String header;

    protected abstract void setLayoutID();

    protected abstract void onViewInflated();

    public abstract void onClick(View v);

    @Override
    public void setArguments(@Nullable Bundle args)
    {
        super.setArguments(args);
        // A bundle without "args" leaves arguments null; a value of another type under "args"
        // makes the cast throw.
        arguments = args == null ? null : (OCVArgs) args.getSerializable("args");
        // header is null when there are no args or no "title" entry.
        header = arguments == null ? null : (String) arguments.get("title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Kept for subclasses, because onViewInflated receives no bundle.
        this.savedInstanceState = savedInstanceState;
        // setLayoutID runs right before inflating, so layoutID is always set when it is used.
        setLayoutID();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewInflated();
    }

    public <T extends View> T findViewById(int id)
    {
        // Works only while the fragment has a view; outside that time getView returns null.
        return getView().findViewById(id);
    }

    public void finishLoading()
    {
        // Only clears the activity's loading flag.
        mAct.stopLoading();
    }
}
