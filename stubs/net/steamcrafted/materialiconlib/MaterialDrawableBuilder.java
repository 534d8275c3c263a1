/*
 * Stand-in for net.steamcrafted.materialiconlib (not served by any registry here): an icon is a
 * plain solid placeholder shape in its colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class MaterialDrawableBuilder
{
    public enum IconValue
    {
        CALENDAR, CLOUD, EMAIL, FACEBOOK, MAP, MENU, PHONE, STAR, STAR_OUTLINE, TWITTER, WEATHER_CLOUDY, WEB
    }

    /**
     * The drawable of one icon: a square for even icons, a circle for odd ones, in its colour.
     */
    public static class IconDrawable extends ShapeDrawable
    {
        public final IconValue icon;

        IconDrawable(Context context, IconValue icon, int color)
        {
            super(icon.ordinal() % 2 == 0 ? (Shape) new RectShape() : new OvalShape());
            this.icon = icon;
            int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            setIntrinsicWidth(size);
            setIntrinsicHeight(size);
            getPaint().setColor(color);
        }
    }

    private final Context context;
    private IconValue icon = IconValue.MENU;
    private int color = 0xFF000000;

    private MaterialDrawableBuilder(Context context)
    {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context)
    {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon)
    {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color)
    {
        this.color = color;
        return this;
    }

    public IconDrawable build()
    {
        return new IconDrawable(context, icon, color);
    }
}
