/*
 * Single callback fired once a logout has completed, carrying no data.
 */
package com.android.m6.guestlogin.listener;

public interface M6_LogoutListener {
    void onComplete();
}
