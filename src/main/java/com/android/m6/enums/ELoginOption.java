/*
 * Login methods and login-screen behaviours that a caller can select.
 */
package com.android.m6.enums;

public enum ELoginOption {
    FACEBOOK,
    ZALO,
    ZINGID,
    ZINGID_VIA_API,
    GUEST,
    GOOGLE,
    LINE,
    ALWAYS_SHOW_UI,
    AUTO_LOGIN,
    AUTO_LOGIN_DETECT_ZALO
}
