/*
 * A lazily built singleton holds three fixed string lookup tables: login channel to short social
 * code, lowercase country name to country code, and social code back to a display name. The tables
 * are static but are filled only inside the first Instance() call, so callers should go through
 * Instance() before any lookup.
 */
package com.android.m6.utils;

import java.util.HashMap;

public class HashMapUtil {

    private static HashMap<String, String> mapZaloLogin = new HashMap<>();
    private static HashMap<String, String> mapCountry = new HashMap<>();
    private static HashMap<String, String> mapStringZaloLogin = new HashMap<>();


    private static HashMapUtil hashMapUti;

    public static HashMapUtil Instance() {
        if (hashMapUti == null) {
            hashMapUti = new HashMapUtil();
            mapZaloLogin.put("ZALO", "ZL");
            mapZaloLogin.put("GOOGLE", "GG_ZL");
            mapZaloLogin.put("FACEBOOK", "FB_ZL");
            // The code stored here is "ZM_Zl"; the display table below holds both "ZM_ZL" and
            // "ZM_Zl", so either form resolves to ZingMe.
            mapZaloLogin.put("ZINGME", "ZM_Zl");
            mapZaloLogin.put("GUEST", "GU_ZL");

            mapCountry.put("malaysia", "ML");
            mapCountry.put("singapore", "SG");
            mapCountry.put("thailand", "TH");
            mapCountry.put("vietnam", "VN");
            mapCountry.put("indo", "INDO");
            mapCountry.put("other", "OT");

            mapStringZaloLogin.put("ZL", "Zalo");
            mapStringZaloLogin.put("FB_ZL", "Facebook");
            mapStringZaloLogin.put("ZM_ZL", "ZingMe");
            mapStringZaloLogin.put("ZM_Zl", "ZingMe");
            mapStringZaloLogin.put("GG_ZL", "Google");
            mapStringZaloLogin.put("GU_ZL", "Guest");
            return hashMapUti;
        } else {
            return hashMapUti;
        }
    }

    /**
     * Lookups are case-sensitive and return null for unknown keys; e.g. "GOOGLE" gives "GG_ZL",
     * which getZaloSocialTypeString turns into "Google".
     */
    public String getZaloSocialType(String channel){
        return mapZaloLogin.get(channel);
    }

    public String getCountryCode(String country){
        return mapCountry.get(country);
    }

    public String getZaloSocialTypeString(String channel){
        return mapStringZaloLogin.get(channel);
    }



}
