/*
 * Joins one YouTube LiveBroadcast with an ingestion address that is set separately. The getters
 * read straight through to the broadcast, so setEvent must come before any of them.
 */
package com.privotix.unityplugin;

import com.google.api.services.youtube.model.LiveBroadcast;

/**
 * A view of one live broadcast: id, title, thumbnail URI, ingestion address and watch URI.
 */
public class EventData {

    private LiveBroadcast mEvent;
    private String mIngestionAddress;

    public void setEvent(LiveBroadcast event) {
        mEvent = event;
    }

    public void setIngestionAddress(String ingestionAddress) {
        mIngestionAddress = ingestionAddress;
    }

    public String getId() {
        return mEvent.getId();
    }

    public String getTitle() {
        return mEvent.getSnippet().getTitle();
    }

    public String getThumbUri() {
        // Takes the URL of the default-size thumbnail from the broadcast's snippet.
        return mEvent.getSnippet().getThumbnails().getDefault().getUrl();
    }

    public String getIngestionAddress() {
        return mIngestionAddress;
    }

    /**
     * The watch page is built from the broadcast id alone; an id of abc gives a URL ending in
     * watch?v=abc.
     */
    public String getWatchUri() {
        return "https://www.youtube.com/watch?v=" + getId();
    }
}
