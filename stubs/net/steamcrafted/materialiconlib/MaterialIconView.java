/*
 * Stand-in for net.steamcrafted.materialiconlib (not served by any registry here): an icon is a
 * plain solid placeholder shape in its colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image of one icon in one colour.
 */
public class MaterialIconView extends AppCompatImageView
{
    private MaterialDrawableBuilder.IconValue icon = MaterialDrawableBuilder.IconValue.MENU;
    private int color = 0xFF000000;

    public MaterialIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setIcon(icon);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon)
    {
        this.icon = icon;
        setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
    }

    public void setColor(int color)
    {
        this.color = color;
        setIcon(icon);
    }
}
