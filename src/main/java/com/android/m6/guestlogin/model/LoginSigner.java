package com.android.m6.guestlogin.model;

import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;

/**
 * Request signing for the login API: sig is the MD5 of the parts joined in order, followed by the
 * game's secret key from VNGConfiguration.ref. ver is the version followed by ":" and its MD5 with
 * the same key.
 */
public class LoginSigner {
    public static String sign(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return Utils.md5(joined + ShareReference.get(GlobalData.getOwnerActivity(), "secretKey"));
    }

    public static String signVersion(String version) {
        return version + ":" + sign(new String[]{version});
    }
}
