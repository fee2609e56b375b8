/*
 * Outcome of a Facebook share: the Sharer result, a cancel, or a FacebookException.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public interface M6_FBShareTaskCompleted {
    void onSuccess(Sharer.Result result);
    void onCancel();
    void onError(FacebookException error);
}
