/*
 * Holds one map place as plain mutable state. The constructor sets only the title and coordinates;
 * every other field keeps its default until a setter replaces it. Five small nested classes carry
 * the pin type, sort keys, links, phones and emails that the item keeps singly or in lists.
 */
package com.norvario.core.models;

import java.util.HashMap;
import java.util.Vector;

/**
 * One place of the map feed, as MapParser2 reads it.
 */
public class MapItem2 {

    /**
     * This and the four classes below are non-static inner classes. Creating one needs an
     * enclosing MapItem2 (item.new PinType()), and each instance keeps a reference to that item.
     * Their fields start null.
     */
    public class PinType {
        public String pinColor, title;
    }

    public class SortType {
        public String name, value;
    }

    public class LinkEntry {
        public String name, link;
    }

    public class PhoneEntry {
        public String name, number;
    }

    public class EmailEntry {
        public String name, email;
    }

    private String title;
    private double lat;
    private double lon;
    /**
     * The text fields start as empty strings, so their getters return non-null until a setter
     * stores null. The title has no such default and takes whatever the constructor was given.
     */
    private String address = "";
    private String subtitle = "";
    private String description = "";
    private String status = "";
    /**
     * directions starts false, and both dates start at 0, until their setters run.
     */
    private boolean directions;
    private long startDate;
    private long endDate;
    private String pinID = "";
    private String fbLink = "";
    private String twitHandle = "";
    /**
     * The maps and lists start empty, and their getters return these same objects, so adding
     * through getTags() or getImages() changes the item. Setters store the caller's object itself,
     * so later changes to it show here too.
     */
    private HashMap<String, String> tags = new HashMap<>();
    private HashMap<String, String> extras = new HashMap<>();
    /**
     * mapPin and the two sort types start null, so getMapPin, getPrimarySort and getSecondarySort
     * return null until set.
     */
    private PinType mapPin;
    private SortType primarySort;
    private SortType secondarySort;
    private Vector<LinkEntry> links = new Vector<>();
    private Vector<PhoneEntry> phoneList = new Vector<>();
    private Vector<EmailEntry> emailList = new Vector<>();
    private Vector<String> images = new Vector<>();
    private Vector<String> thumbs = new Vector<>();

    /**
     * Nothing is checked: any latitude, longitude or null title is stored as given.
     */
    public MapItem2(String title, double lat, double lon) {
        this.title = title;
        this.lat = lat;
        this.lon = lon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDirections() {
        return directions;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getPinID() {
        return pinID;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    public String getFbLink() {
        return fbLink;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public String getTwitHandle() {
        return twitHandle;
    }

    public void setTwitHandle(String twitHandle) {
        this.twitHandle = twitHandle;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public PinType getMapPin() {
        return mapPin;
    }

    public void setMapPin(PinType mapPin) {
        this.mapPin = mapPin;
    }

    public SortType getPrimarySort() {
        return primarySort;
    }

    public void setPrimarySort(SortType primarySort) {
        this.primarySort = primarySort;
    }

    public SortType getSecondarySort() {
        return secondarySort;
    }

    public void setSecondarySort(SortType secondarySort) {
        this.secondarySort = secondarySort;
    }

    public Vector<LinkEntry> getLinks() {
        return links;
    }

    public void setLinks(Vector<LinkEntry> links) {
        this.links = links;
    }

    public Vector<PhoneEntry> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(Vector<PhoneEntry> phoneList) {
        this.phoneList = phoneList;
    }

    public Vector<EmailEntry> getEmailList() {
        return emailList;
    }

    public void setEmailList(Vector<EmailEntry> emailList) {
        this.emailList = emailList;
    }

    public Vector<String> getImages() {
        return images;
    }

    public void setImages(Vector<String> images) {
        this.images = images;
    }

    public Vector<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(Vector<String> thumbs) {
        this.thumbs = thumbs;
    }
}
