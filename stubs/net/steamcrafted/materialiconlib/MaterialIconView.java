/*
 * Stand-in for net.steamcrafted.materialiconlib (not served by any registry here): an icon is a
 * plain placeholder, its name as a word in its colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image of one icon in one colour; the layout names the icon in app:materialIcon.
 */
public class MaterialIconView extends AppCompatImageView
{
    private MaterialDrawableBuilder.IconValue icon = MaterialDrawableBuilder.IconValue.MENU;
    private int color = 0xFF000000;

    public MaterialIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        String name = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "materialIcon");
        setIcon(name == null ? icon : MaterialDrawableBuilder.IconValue.valueOf(name.toUpperCase()));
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
