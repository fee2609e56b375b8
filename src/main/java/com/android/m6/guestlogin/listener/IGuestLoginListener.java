/*
 * Guest login result: ids, account name and protection string, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface IGuestLoginListener {
    void onError(String msg, String errorCode);
    void onComplete(String userID, String sessionID, String accountName, String hasProtected);
}
