/*
 * Turns a JSON array of map locations into a list of MapItem2 objects, off the main thread. The
 * static parse method builds a parser and runs it on the shared AsyncTask thread pool. The
 * instance parse method first resolves its argument through getSourceString, then walks the array.
 * Each entry is filled in separate try blocks, so a missing or malformed section drops only that
 * section, not the whole entry. Entries without both a nonzero latitude and a nonzero longitude
 * are left out of the result.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.MapItem2;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on MapItem2, so parse returns Vector<MapItem2>, matching the ReturnDelegate type the
 * constructors require.
 */
public class MapParser2 extends BaseParser<MapItem2> {

    /**
     * Protected, so callers go through the static parse method below; the delegates and eid go
     * straight to BaseParser.
     */
    protected MapParser2(@Nullable Delegate startDelegate, @Nullable Delegate endDelegate, @NonNull ReturnDelegate<Vector<MapItem2>> returnDelegate, String eid) {
        super(startDelegate, endDelegate, returnDelegate, eid);
    }

    /**
     * Builds the item list from the string returned by getSourceString and never returns null: any
     * failure still returns the items collected so far, possibly none.
     */
    @Override
    protected Vector<MapItem2> parse(String contentsUrlString) {
        contentsUrlString = getSourceString(contentsUrlString);

        Vector<MapItem2> items = new Vector<>();

        try {
            // If the text is not a JSON array, this throws and the outer catch returns an empty
            // vector; a non-object element later in the array ends the loop the same way with a
            // partial list.
            JSONArray json = new JSONArray(contentsUrlString);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);

                // Starts from placeholder values, which stay for any field whose setter below is
                // never reached.
                MapItem2 item = new MapItem2("", 0, 0);
                // These setters share one try, so the first missing or mistyped key skips all that
                // follow. For example, an entry without "status" keeps its coordinates and texts
                // but gets no directions, dates, pin ID or social links. Coordinates are read as
                // strings and converted with Double.valueOf.
                try {
                    item.setLat(Double.valueOf(obj.getString("latitude")));
                    item.setLon(Double.valueOf(obj.getString("longitude")));
                    item.setAddress(obj.getString("address"));
                    item.setTitle(obj.getString("name"));
                    item.setSubtitle(obj.getString("subtitle"));
                    item.setDescription(obj.getString("description"));
                    item.setStatus(obj.getString("status"));
                    item.setDirections(obj.getBoolean("directions"));
                    item.setStartDate(obj.getLong("startDate"));
                    item.setEndDate(obj.getLong("endDate"));
                    item.setPinID(obj.getString("pinID"));
                    item.setFbLink(obj.getString("facebookLink"));
                    item.setTwitHandle(obj.getString("twitterHandle"));
                } catch (Exception ignored) {
                }

                // Tags are name/value objects, and a repeated name keeps its last value. The map
                // is set in finally, so every item gets one: empty when the key is missing, partly
                // filled when a later tag entry fails.
                HashMap<String, String> tags = new HashMap<>();
                try {
                    JSONArray jTags = obj.getJSONArray("tags");
                    for (int l = 0; l < jTags.length(); l++) {
                        JSONObject tag = jTags.getJSONObject(l);
                        String name = tag.getString("name");
                        String value = tag.getString("value");
                        tags.put(name, value);
                    }
                } catch (Exception e) {
                } finally {
                    item.setTags(tags);
                }

                // Extras are a flat object whose values are all read back as strings; like tags,
                // the map is set even when reading fails.
                HashMap<String, String> extras = new HashMap<>();
                try {
                    JSONObject jExtras = obj.getJSONObject("extra");
                    Iterator keys = jExtras.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String val = jExtras.getString(key);
                        extras.put(key, val);
                    }
                } catch (Exception e) {
                } finally {
                    item.setExtras(extras);
                }

                // The pin and both sorts are set only when their whole object parses; otherwise
                // their setters are never called.
                try {
                    JSONObject jPin = obj.getJSONObject("mapPin");
                    MapItem2.PinType pin = item.new PinType();
                    pin.pinColor = jPin.getString("pin");
                    pin.title = jPin.getString("name");
                    item.setMapPin(pin);
                } catch (Exception e) {
                }

                try {
                    JSONObject jSort = obj.getJSONObject("sort");
                    MapItem2.SortType sort = item.new SortType();
                    sort.name = jSort.getString("name");
                    sort.value = jSort.getString("value");
                    item.setPrimarySort(sort);
                } catch (Exception e) {
                }

                try {
                    JSONObject jSortSecondary = obj.getJSONObject("sortSecondary");
                    MapItem2.SortType sortSecondary = item.new SortType();
                    sortSecondary.name = jSortSecondary.getString("name");
                    sortSecondary.value = jSortSecondary.getString("value");
                    item.setSecondarySort(sortSecondary);
                } catch (Exception e) {
                }

                // Links are first read as objects with name and link. A JSONException, such as
                // from an element that is a plain string, falls through to the second form, where
                // each element is the link itself and the name is empty. A missing "links" key
                // throws there too and leaves links unset.
                Vector<MapItem2.LinkEntry> jLinks = new Vector<>();
                JSONArray linkEntries = new JSONArray();
                try {
                    linkEntries = obj.getJSONArray("links");
                    for (int l = 0; l < linkEntries.length(); l++) {
                        JSONObject linkObj = linkEntries.getJSONObject(l);
                        MapItem2.LinkEntry e = item.new LinkEntry();
                        e.name = linkObj.getString("name");
                        e.link = linkObj.getString("link");
                        jLinks.add(e);
                    }
                    item.setLinks(jLinks);
                } catch (JSONException e) {
                    // Links may also be given as plain strings
                    try {
                        linkEntries = obj.getJSONArray("links");
                        for (int l = 0; l < linkEntries.length(); l++) {
                            MapItem2.LinkEntry entry = item.new LinkEntry();
                            entry.name = "";
                            entry.link = linkEntries.getString(l);
                            jLinks.add(entry);
                        }
                        item.setLinks(jLinks);
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                }

                // Phones, emails and images are set only when every element parses; one bad
                // element drops the whole list.
                try {
                    Vector<MapItem2.PhoneEntry> phones = new Vector<>();
                    JSONArray jPhones = obj.getJSONArray("phone");
                    for (int p = 0; p < jPhones.length(); p++) {
                        JSONObject jPhone = jPhones.getJSONObject(p);
                        MapItem2.PhoneEntry phone = item.new PhoneEntry();
                        phone.name = jPhone.getString("name");
                        phone.number = jPhone.getString("number");
                        phones.add(phone);
                    }
                    item.setPhoneList(phones);
                } catch (Exception e) {
                }

                try {
                    Vector<MapItem2.EmailEntry> emails = new Vector<>();
                    JSONArray jEmails = obj.getJSONArray("email");
                    for (int e = 0; e < jEmails.length(); e++) {
                        JSONObject jEmail = jEmails.getJSONObject(e);
                        MapItem2.EmailEntry email = item.new EmailEntry();
                        email.name = jEmail.getString("name");
                        email.email = jEmail.getString("email");
                        emails.add(email);
                    }
                    item.setEmailList(emails);
                } catch (Exception e) {
                }

                // The large and small URLs are added as a pair per element, so images and thumbs
                // stay index-aligned.
                try {
                    Vector<String> images = new Vector<>();
                    Vector<String> thumbs = new Vector<>();
                    JSONArray imageEntries = obj.getJSONArray("images");
                    for (int l = 0; l < imageEntries.length(); l++) {
                        JSONObject imageObj = imageEntries.getJSONObject(l);
                        images.add(imageObj.getString("large"));
                        thumbs.add(imageObj.getString("small"));
                    }
                    item.setImages(images);
                    item.setThumbs(thumbs);
                } catch (Exception e) {
                }

                // An item is kept only if both coordinates are nonzero; e.g. latitude "0" with
                // longitude "-87.6" is dropped.
                if (item.getLon() != 0 && item.getLat() != 0)
                    items.add(item);
            }
        } catch (Exception e) {
        }

        return items;
    }

    /**
     * Runs on AsyncTask.THREAD_POOL_EXECUTOR, so several parses can run in parallel instead of
     * queuing on the serial default executor.
     */
    public static void parse(@Nullable Delegate startDelegate, @Nullable Delegate endDelegate, @NonNull ReturnDelegate<Vector<MapItem2>> returnDelegate, String eid) {
        MapParser2 parser = new MapParser2(startDelegate, endDelegate, returnDelegate, eid);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
