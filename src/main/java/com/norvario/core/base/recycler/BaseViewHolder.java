package com.norvario.core.base.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that looks up its views (bindViews) when it is built.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
    public BaseViewHolder(@NonNull View itemView)
    {
        super(itemView);
        bindViews();
    }

    public abstract void bindViews();

    public <T extends View> T findViewById(int id)
    {
        return itemView.findViewById(id);
    }
}
