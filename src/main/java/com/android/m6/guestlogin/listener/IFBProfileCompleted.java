/*
 * Reports a Facebook Profile on success, or a code and message.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.Profile;

public interface IFBProfileCompleted {
    void onSuccess(Profile profile);
    void onFailure(int code, String message);
}
