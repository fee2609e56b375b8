/*
 * Reads the game's settings from a JSON object into public string fields and a nested Country.
 * getAppName works apart from the JSON and reads the app label from the application info.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

/**
 * The game's settings from the asset GTSDK.json. A missing file or key leaves the value null.
 */
public class GameInfo {
    public String gameID, gameVersion, appsFlyerDevKey, aiHelpAppKey, aiHelpDomain, aiHelpAppId, secrectKey;
    public Country country;

    public static class Country {
        public String name, country_login, country_code;

        @Override
        public String toString() {
            return name;
        }
    }

    public GameInfo(JSONObject config) {
        // A null config is treated as an empty object, so every field comes out null instead of
        // throwing.
        JSONObject json = config != null ? config : new JSONObject();
        gameID = json.optString("gameID", null);
        gameVersion = json.optString("gameVersion", null);
        appsFlyerDevKey = json.optString("appsFlyerDevKey", null);
        aiHelpAppKey = json.optString("aiHelpAppKey", null);
        aiHelpDomain = json.optString("aiHelpDomain", null);
        aiHelpAppId = json.optString("aiHelpAppId", null);
        secrectKey = json.optString("secretKey", null);
        JSONObject c = json.optJSONObject("country");
        // country is created even when there is no "country" object, so callers can read its
        // fields without first checking country for null; in that case those fields are null.
        country = new Country();
        if (c != null) {
            country.name = c.optString("name", null);
            country.country_login = c.optString("country_login", null);
            country.country_code = c.optString("country_code", null);
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A label resource id of 0 means there is no label resource, so the raw label is used
        // instead; String.valueOf turns a null label into the text "null".
        return info.labelRes != 0 ? context.getString(info.labelRes) : String.valueOf(info.nonLocalizedLabel);
    }

    @Override
    public String toString() {
        return "GameInfo{gameID=" + gameID + ", gameVersion=" + gameVersion + ", country=" + country + "}";
    }
}
