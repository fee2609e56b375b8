/*
 * Login result carrying user id, dob, account, session, OAuth code, social id, or failure.
 */
package com.android.m6.guestlogin.listener;

public interface IZingIDListener {
    void onSuccess(String userID, String dob, String accName, String sessionID, String oauthCode, String socialID);
    void onFailure(int errorCode, String msg);
}
