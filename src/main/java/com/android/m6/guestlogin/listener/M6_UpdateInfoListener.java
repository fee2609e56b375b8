/*
 * Completion or cancel of an update-info form, handing back its layout view.
 */
package com.android.m6.guestlogin.listener;

import android.view.View;

public interface M6_UpdateInfoListener {
    void onComplete(View updateInfoLayout);
    void onCancel(View updateInfoLayout);
}
