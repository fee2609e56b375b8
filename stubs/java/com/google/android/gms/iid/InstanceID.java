// Stand-in for Google Play services' instance id (com.google.android.gms.iid.InstanceID), the push
// registration service: the id is made once per app install and kept; a token is made for each sender
// from that id and kept the same way.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid.standin", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return value("id", Long.toHexString(UUID.randomUUID().getMostSignificantBits()));
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return value("token|" + authorizedEntity + "|" + scope, getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String value(String key, String fresh) {
        String v = prefs.getString(key, null);
        if (v == null) {
            v = fresh;
            prefs.edit().putString(key, v).commit();
        }
        return v;
    }
}
