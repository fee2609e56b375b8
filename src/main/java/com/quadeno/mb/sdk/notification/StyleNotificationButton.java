/*
 * Holds the icon resource, label and PendingIntent for one notification action button.
 * StyleNotificationWithoutImage reads all three through the getters and passes them to addAction
 * when it builds a notification. Any field can be changed after construction through its setter.
 */
package com.quadeno.mb.sdk.notification;

import android.app.PendingIntent;

public class StyleNotificationButton {

    private int mDrawableIcon;

    private String mText;

    private PendingIntent mPendingIntent;

    public StyleNotificationButton(int mDrawableIcon, String mText, PendingIntent mPendingIntent) {
        this.mDrawableIcon = mDrawableIcon;
        this.mText = mText;
        this.mPendingIntent = mPendingIntent;
    }

    public int getDrawableIcon() {
        return mDrawableIcon;
    }

    public void setDrawableIcon(int mDrawableIcon) {
        this.mDrawableIcon = mDrawableIcon;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }


}
