/*
 * Permission request outcome: whether it was granted, or a cancel.
 */
package com.android.m6.guestlogin.listener;

public interface IRequestPermisionListener {
    void onCompleted(boolean wasgranted);
    void onCancel();
}
