/*
 * Delivers a Facebook friend list as a JSON array.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

public interface M6_FBFriendListCompleted {
    void onSuccess(JSONArray data);
}
