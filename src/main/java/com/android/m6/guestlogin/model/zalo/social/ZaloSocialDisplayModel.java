/*
 * Empty subclass that adds nothing to SocialModel.
 */
package com.android.m6.guestlogin.model.zalo.social;

public class ZaloSocialDisplayModel extends SocialModel {
}
