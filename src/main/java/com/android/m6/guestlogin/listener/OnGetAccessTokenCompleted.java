/*
 * Access-token request outcome: an error number with a message on completion, or a failure
 * message.
 */
package com.android.m6.guestlogin.listener;

public interface OnGetAccessTokenCompleted {
    void onComplete(long error, String message);

    void onFailure(String message);
}
