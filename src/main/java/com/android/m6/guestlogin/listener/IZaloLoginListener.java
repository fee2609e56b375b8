/*
 * Zalo login result: user, session, OAuth code and social id, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface IZaloLoginListener {
    void onComplete(String userID, String sessionID, String oauthCode, String socialID);
    void onError(String msg, String errorCode);
}
