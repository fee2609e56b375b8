package com.android.m6.guestlogin.listener;

import android.app.Activity;

import com.android.m6.enums.EFriendsType;
import com.android.m6.enums.EHandleType;
import com.android.m6.guestlogin.model.zalo.social.SocialModel;

/**
 * Interface abstract method algorithms Social (Ex: getFriendList, sendMessage,...)
 */
public interface IAlgorithmSocial {
    /**
     * Implement method get Zalo friend list
     * @param eFriends Enum friends
     */
    void ZaloFriendsList(Activity activity, final EFriendsType eFriends, final SocialTaskCompleted callback) throws Exception;

    /**
     * Implement method send message Zalo
     * @param eLoginSocial handle type
     * @param model data request param
     */
    void sendMessages(Activity activity, final EHandleType eLoginSocial, final SocialModel model, final SocialTaskCompleted callback) throws Exception;

    /**
     * Implement method invite Friends Zalo
     * @param eLoginSocial handle type
     * @param model data request param
     */
    void inviteFriends(Activity activity, final EHandleType eLoginSocial, final SocialModel model, final SocialTaskCompleted callback) throws Exception;

    /**
     * Implement method share feeds Zalo
     * @param eLoginSocial handle type
     * @param model data request param
     */
    void shareFeed(Activity activity, final EHandleType eLoginSocial, final SocialModel model, final SocialTaskCompleted callback) throws Exception;
}
