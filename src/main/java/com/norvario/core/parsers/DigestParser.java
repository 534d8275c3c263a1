/*
 * Turns the digest feed's JSON array into OCVItem objects, one per element and in feed order. The
 * static parse starts a task on AsyncTask's thread pool. The overridden parse reads the source
 * text through getSourceString and builds the items.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the digest feed: a JSON array of items (title, summary, description, date in epoch
 * millis, images, type). A feed that can't be read or parsed ends in the error text.
 */
public class DigestParser extends BaseParser<OCVItem> {

    protected DigestParser(@NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String eid) {
        super(null, null, returnDelegate, eid);
    }

    @Override
    protected Vector<OCVItem> parse(String eid) throws Exception {
        Vector<OCVItem> items = new Vector<>();
        JSONArray json = new JSONArray(getSourceString(eid));
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);
            Calendar date = Calendar.getInstance();
            // A missing date gives optLong's 0, so the item is dated at the epoch start itself.
            date.setTimeInMillis(obj.optLong("date"));
            Vector<String> images = new Vector<>();
            // optJSONArray gives null when images is absent or not an array, and the loop guard
            // turns that into an empty list.
            JSONArray jImages = obj.optJSONArray("images");
            for (int l = 0; jImages != null && l < jImages.length(); l++) {
                images.add(jImages.getString(l));
            }
            // The title is required: getString throws when it is missing, which ends the whole
            // parse. Summary and description fall back to empty text, and type falls back to 0.
            items.add(new OCVItem(obj.getString("title"), obj.optString("summary"), obj.optString("description"),
                    date, images, obj.optInt("type")));
        }
        return items;
    }

    public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String eid) {
        // THREAD_POOL_EXECUTOR lets several parses run at once instead of queueing behind other
        // AsyncTasks on the serial default.
        new DigestParser(returnDelegate, eid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
