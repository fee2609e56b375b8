/*
 * HostnameVerifier that AndroidUtile$9 attaches to its connection; it checks the server
 * certificate with the platform default verifier against a fixed host name.
 */
package com.privotix.unityplugin;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Verifies the certificate against the configured host name instead of the host in the URL.
class AndroidUtile$9$1 implements HostnameVerifier {
    private static final String TAG = "MobaGame-AndroidUtile";

    private final String hostName;
    private final String url;

    AndroidUtile$9$1(
            String hostName,
            String url) {
        this.hostName = hostName;
        this.url = url;
    }

    @Override
    public boolean verify(String verify, SSLSession sslSession) {
        // The host passed in as verify is only logged; the result depends on hostName alone.
        boolean ret = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession);

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", verify: " + verify + ", replaced: " + hostName + ", ret: " + ret);
        }

        return ret;
    }
}
