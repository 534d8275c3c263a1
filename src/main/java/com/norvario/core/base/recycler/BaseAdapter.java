/*
 * Keeps two lists: allItems is the full list from setItems, and items is what the RecyclerView
 * shows. filter always rebuilds items from allItems through inFilter, so filters do not stack.
 * setItems resets both lists and drops any filter. onCreateViewHolder and onBindViewHolder pass
 * the work to instantiateViewHolder and onBind, along with the item at that position.
 */
package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

/**
 * An adapter that sets itself on the RecyclerView it is given, one row of layoutId per item;
 * filter(text) shows only the items that inFilter accepts.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
{
    protected Context context;
    /**
     * Replaced by filter; after setItems it is the same Vector object as allItems.
     */
    public Vector<T> items;
    private Vector<T> allItems;
    private final int layoutId;

    public BaseAdapter(Context context, RecyclerView recyclerView, Vector<T> items, int layoutId)
    {
        this.context = context;
        this.layoutId = layoutId;
        // setItems runs before setAdapter, so items is set when the RecyclerView first asks for
        // the count.
        setItems(items);
        recyclerView.setAdapter(this);
    }

    protected abstract VH instantiateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBind(VH holder, T item, int position);

    public void setItems(Vector<T> items)
    {
        // Both fields refer to the caller's Vector itself, not a copy, so later changes to that
        // Vector show up here after a notify.
        this.items = allItems = items;
        notifyDataSetChanged();
    }

    public View getView(ViewGroup parent)
    {
        // attachToRoot is false because the RecyclerView attaches rows itself; parent only
        // supplies the layout parameters.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return instantiateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position)
    {
        onBind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        // Requires setItems to have been given a non-null Vector.
        return items.size();
    }

    public void filter(String text)
    {
        // A new Vector, so allItems keeps every item.
        items = new Vector<>();
        for (T item : allItems)
        {
            if (inFilter(item, text))
            {
                items.add(item);
            }
        }
        notifyDataSetChanged();
        // Runs once per filter call, after the notify, so a subclass can show or hide an empty
        // message.
        if (items.isEmpty())
        {
            onEmpty();
        } else
        {
            onNonEmpty();
        }
    }

    protected boolean inFilter(T item, String filterText)
    {
        // By default every item passes, so filter shows the whole list.
        return true;
    }

    protected void onEmpty()
    {
    }

    protected void onNonEmpty()
    {
    }
}
