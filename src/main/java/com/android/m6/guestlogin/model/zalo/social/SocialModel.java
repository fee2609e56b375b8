package com.android.m6.guestlogin.model.zalo.social;

/**
 * Param used for all feature zalo
 * Ex: zalo login, get list friends, send messages, ....
 */
public abstract class SocialModel {
}
