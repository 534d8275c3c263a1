/*
 * Stand-in for net.steamcrafted.materialiconlib (not served by any registry here): an icon is a
 * plain placeholder, its name as a word in its colour.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Builds a drawable that writes the icon's name in lower case, with spaces for underscores, in the
 * chosen colour, which is black unless set. It is 24dp high and twice as wide, and its text size
 * is fitted to its bounds. The library instead draws the icon's glyph from its icon font.
 */
public class MaterialDrawableBuilder
{
    public enum IconValue
    {
        CALENDAR, CLOUD, CROSSHAIRS_GPS, EMAIL, FACEBOOK, FORMAT_LIST_BULLETED, LAYERS, MAGNIFY, MAP,
        MAP_MARKER, MENU, PHONE, STAR, STAR_OUTLINE, TWITTER, WEATHER_CLOUDY, WEB
    }

    /**
     * The drawable of one icon: its name as a word, in its colour.
     */
    public static class IconDrawable extends Drawable
    {
        public final IconValue icon;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        IconDrawable(Context context, IconValue icon, int color)
        {
            this.icon = icon;
            size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas)
        {
            String word = icon.name().replace('_', ' ').toLowerCase();
            Rect bounds = getBounds();
            paint.setTextSize(Math.min(bounds.height() * 0.5f, bounds.width() * 1.6f / word.length()));
            canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() + paint.getTextSize() / 3, paint);
        }

        @Override
        public int getIntrinsicWidth()
        {
            return size * 2;
        }

        @Override
        public int getIntrinsicHeight()
        {
            return size;
        }

        @Override
        public void setAlpha(int alpha)
        {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter)
        {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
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
