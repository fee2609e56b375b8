/*
 * Two callbacks: one for choosing mapping, one for cancelling.
 */
package com.android.m6.guestlogin.listener;

public interface M6_CancelListener {
    void onMapping();
    void onCancel();
}
