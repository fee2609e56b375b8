/*
 * Fetches an advertising ID on a background thread, caches it in memory and in preferences, and
 * serves an instance ID that falls back to that cached value.
 */
package com.android.m6.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

public class MyUniqueID {
    /**
     * Volatile so a value written by the worker thread is seen by getIID callers; it stays ""
     * until a fetch succeeds.
     */
    static volatile String AdId = "";

    /**
     * Returns at once; any failure, including a null result from the fetch, is only printed.
     */
    public static void GGAID( final Context ctx) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo idInfo = null;
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    AdId = idInfo.getId();
                    // Arguments are (ctx, data, key), so the ID is saved under the key "GAID".
                    ShareReference.set(ctx, AdId, "GAID");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    public static String getIID(Context activity){
        String token = "";
        try {
            token = InstanceID.getInstance(activity).getId();
            // An empty instance ID falls back to the cached advertising ID, which is still "" if
            // GGAID has not finished yet.
            if (TextUtils.isEmpty(token)){
                if (!TextUtils.isEmpty(AdId)){
                    token = AdId;
                }else {
                    token = "";
                }
            }
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
            token = "";
        }
        return token;
    }
}
