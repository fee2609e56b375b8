package com.android.m6.guestlogin.model;

import com.android.m6.utils.Utils;

/**
 * Signing for the web pages and the extra-info update (the same signature as AI), and the password
 * encoding (MD5).
 */
public class nH {
    public static String a(String[] parts) {
        return AI.jdwp(parts);
    }

    public static String d(String password) {
        return Utils.md5(password);
    }
}
