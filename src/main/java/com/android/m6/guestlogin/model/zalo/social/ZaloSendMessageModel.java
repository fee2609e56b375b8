package com.android.m6.guestlogin.model.zalo.social;

/**
 * Used send message
 */
public class ZaloSendMessageModel extends SocialModel {
    /**
     * Recipient IDs are kept in a mutable buffer. Every field is public and null until set.
     */
    public StringBuffer to;                  // to: ID's
    public String title;                     // title: Title header text
    public String description;               // description: Description content
    public String urlImage;                  // urlImage: Url image
    public String urlShare;                  // urlShare: Link share
    public String messageContext;
}
