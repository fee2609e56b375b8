package vng.com.gtsdk.core.helper;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;

/**
 * Request signing for the SDK's server pages and the metrics server's key, both from the game's
 * settings in GTSDK.json.
 */
public class RequestSigner {
    /** The metrics server's Authorization value (GTSDK.json "latencyKey"). */
    public static String getLatencyKey() {
        JSONObject config = Utils.assetReadJson("GTSDK.json");
        return config == null ? "" : config.optString("latencyKey");
    }

    /** Lower-case hex HMAC-SHA256 of the parts joined as they are, keyed with the game's secret key. */
    public static String sign(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String p : parts) joined.append(p);
        String key = GTSDK.shared != null && GTSDK.shared.gameInfo != null ? GTSDK.shared.gameInfo.secrectKey : null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(joined.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02x", b & 0xff));
        return builder.toString();
    }
}
