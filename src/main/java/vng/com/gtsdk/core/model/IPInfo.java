/*
 * Rebuilds the IP country answer from JSON text and writes back only its three fields, so
 * reloading a saved copy gives the same values. toString returns that same JSON.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

/**
 * The country answer for the device's IP, saved as "RESPONSEIP".
 */
public class IPInfo extends ModelInfo {
    public String ip, country, country_language;

    public IPInfo(String json) {
        super(json);
        JSONObject o;
        try {
            // Text that does not parse falls back to an empty object, which leaves all three
            // fields as empty strings, the default of optString.
            o = new JSONObject(json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        ip = o.optString("ip");
        country = o.optString("country");
        country_language = o.optString("country_language");
    }

    @Override
    public String toJson() {
        try {
            return new JSONObject().put("ip", ip).put("country", country).put("country_language", country_language).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
