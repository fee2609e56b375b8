package com.android.m6.guestlogin.model.zalo.social;

/**
 * used for share feed
 */
public class ZaloShareFeedModel extends SocialModel {
    /**
     * Public fields, all null until set. Unlike the message model, there is no recipient field.
     */
    public String title;                    // title: Title text display share
    public String description;              // description: Description content
    public String urlShare;                 // urlShare: Link share
    public String messageContext;
    public String urlImage;                 // urlImage: Url image display
}
