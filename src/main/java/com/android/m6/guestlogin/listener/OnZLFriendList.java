/*
 * Returns a list of friend display models on completion, or signals failure without detail.
 */
package com.android.m6.guestlogin.listener;

import com.android.m6.guestlogin.model.zalo.social.ZaloSocialDisplayModel;

import java.util.ArrayList;

public interface OnZLFriendList {
    void onComplete(final ArrayList<ZaloSocialDisplayModel> list);
    void onFailure();
}
