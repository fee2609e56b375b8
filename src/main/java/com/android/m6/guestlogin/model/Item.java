/*
 * Value holder for one button entry. Its text fields are fixed at construction, while the image
 * resource, red-dot and first-item flags are set afterwards.
 */
package com.android.m6.guestlogin.model;

/**
 * One event-button entry from EventButton.show, with the image the button shows.
 */
public class Item {
    /**
     * The image links default to empty strings, so an entry built with the four-argument
     * constructor returns "" rather than null from both image getters.
     */
    private String show, timestamp, link, index, imageLink = "", imageReddotLink = "";
    /**
     * Stays 0 until setImgresource is called.
     */
    private int imgresource;
    private boolean reddot, isFirst;

    public Item(String show, String timestamp, String link, String index) {
        this.show = show;
        this.timestamp = timestamp;
        this.link = link;
        this.index = index;
    }

    public Item(String show, String timestamp, String link, String index, String image, String imageReddot) {
        // Chains to the four-argument constructor, then replaces the empty image defaults.
        this(show, timestamp, link, index);
        imageLink = image;
        imageReddotLink = imageReddot;
    }

    public String getIndex() {
        return index;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getImageReddotLink() {
        return imageReddotLink;
    }

    public int getImgresource() {
        return imgresource;
    }

    public void setImgresource(int imgresource) {
        this.imgresource = imgresource;
    }

    public boolean isReddot() {
        return reddot;
    }

    public void setReddot(boolean reddot) {
        this.reddot = reddot;
    }

    public boolean getIsFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
