/*
 * Invitation payload: a mutable recipient buffer plus message text, usable as a SocialModel.
 */
package com.android.m6.guestlogin.model.zalo.social;

/**
 * Used for invitation
 */
public class ZaloInvitationModel extends SocialModel {
    public StringBuffer to;
    public String messageContext;
}
