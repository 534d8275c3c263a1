package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OffenderWatchPin;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the offenders feed: a JSON array whose first element is the county summary (name,
 * latitude, longitude) and the rest the offenders (name, subtitle, address, latitude, longitude,
 * images). A feed that can't be read or parsed ends in the error text.
 */
public class OffenderWatchParser extends BaseParser<OffenderWatchPin> {

    protected OffenderWatchParser(@NonNull ReturnDelegate<Vector<OffenderWatchPin>> returnDelegate, String feed) {
        super(null, null, returnDelegate, feed);
    }

    @Override
    protected Vector<OffenderWatchPin> parse(String feed) throws Exception {
        Vector<OffenderWatchPin> pins = new Vector<>();
        JSONArray json = new JSONArray(getSourceString(feed));
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);
            OffenderWatchPin pin = new OffenderWatchPin();
            pin.setName(obj.getString("name"));
            pin.setLatitude(obj.getDouble("latitude"));
            pin.setLongitude(obj.getDouble("longitude"));
            pin.setSubtitle(obj.optString("subtitle"));
            pin.setAddress(obj.optString("address"));
            JSONArray images = obj.optJSONArray("images");
            for (int l = 0; images != null && l < images.length(); l++) {
                pin.getImages().add(images.getString(l));
            }
            pins.add(pin);
        }
        return pins;
    }

    public static void parse(@NonNull ReturnDelegate<Vector<OffenderWatchPin>> returnDelegate, String feed) {
        new OffenderWatchParser(returnDelegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
