/*
 * Delivers a list of friend display models with a count and a hasMore flag, or a failure with no
 * detail.
 */
package com.android.m6.guestlogin.listener;

import com.android.m6.guestlogin.model.zalo.social.ZaloSocialDisplayModel;

import java.util.ArrayList;

public interface OnGetFriendListCompleted {
    void onComplete(final ArrayList<ZaloSocialDisplayModel> friendList, int count, boolean hasMore);

    void onFailure();
}
