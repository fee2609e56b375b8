/*
 * Receives the friend models currently selected, passed together as one list.
 */
package com.android.m6.guestlogin.listener;

import com.android.m6.guestlogin.model.zalo.social.ZaloFriendsModel;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<ZaloFriendsModel> items);
}
