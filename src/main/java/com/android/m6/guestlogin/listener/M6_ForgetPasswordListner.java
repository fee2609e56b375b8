/*
 * Password reset result: success, or an error code and description.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ForgetPasswordListner {
    void onSuccess();
    void onError(String errorCode, String description);
}
