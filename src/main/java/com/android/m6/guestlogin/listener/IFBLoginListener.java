/*
 * Callback pair for a social login: user details and token on success, or an error code and
 * message.
 */
package com.android.m6.guestlogin.listener;

public interface IFBLoginListener {
    void onSuccess(String userId, String username, String email, String accessToken);

    void onError(String errCode, String errMsg);
}
