package com.android.m6.guestlogin.model;

import com.android.m6.utils.Utils;

/**
 * Signing for the web pages and the extra-info update (the same signature as LoginSigner), and the
 * password encoding (MD5).
 */
public class PageSigner {
    public static String sign(String[] parts) {
        return LoginSigner.sign(parts);
    }

    public static String hashPassword(String password) {
        return Utils.md5(password);
    }
}
