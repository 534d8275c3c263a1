/*
 * Stand-in for net.steamcrafted.materialiconlib (not served by any registry here): an icon is a
 * plain placeholder, its name as a word in its colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.view.SupportMenuInflater;

/**
 * Inflates a menu, its items on the action bar as app:showAsAction says, and tints its items' icons with the default colour.
 */
public class MaterialMenuInflater
{
    private final Context context;
    private int defaultColor = 0xFF000000;

    private MaterialMenuInflater(Context context)
    {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context)
    {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color)
    {
        defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu)
    {
        new SupportMenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getIcon() != null)
            {
                menu.getItem(i).getIcon().mutate().setTint(defaultColor);
            }
        }
    }
}
