/*
 * Holds one digest entry in fields set once by the constructor; DigestParser fills it from the
 * feed. The Calendar and Vector fields are only final references: getDate and getImageUrls return
 * those same objects, so changing them changes the item. Being Serializable with serializable
 * fields, it can be put in a Bundle.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/**
 * One item of the digest feed; its type (1 to 5) picks the icon its card shows.
 */
public class OCVItem implements Serializable {

    private final String title, summary, description;
    private final Calendar date;
    private final Vector<String> imageUrls;
    private final int type;

    public OCVItem(String title, String summary, String description, Calendar date, Vector<String> imageUrls, int type) {
        this.title = title;
        this.summary = summary;
        this.description = description;
        this.date = date;
        this.imageUrls = imageUrls;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public Calendar getDate() {
        return date;
    }

    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public int getType() {
        return type;
    }
}
