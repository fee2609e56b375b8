/*
 * Account mapping result with user, account, email and session; an error; or a cancel with ids.
 */
package com.android.m6.guestlogin.listener;

public interface M6_MappingListener {
    void onResult(String userID, String accountName, String email, String sessionID);
    void onError(String errorCode, String description);
    void onCancel(String userID, String sessionID);
}
