/*
 * Two callbacks: completion or cancellation of a permission explanation.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ExplainationPermissionListener {
    void onComplete();
    void onCancel();
}
