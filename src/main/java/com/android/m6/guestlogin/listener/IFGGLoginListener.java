/*
 * Login result: user and session ids, or a message and error code.
 */
package com.android.m6.guestlogin.listener;

public interface IFGGLoginListener {
    void onSuccess(String userID, String sessionID);
    void onError(String msg, String errorCode);
}
