/*
 * A two-value choice between friends who use the app and friends who don't.
 */
package com.android.m6.enums;

public enum EFBFriends {
    APP_NON_USERS, APP_USERS;
}
