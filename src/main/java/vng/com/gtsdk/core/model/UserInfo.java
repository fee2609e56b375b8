/*
 * Models a signed-in user and stores one record per login type, plus the type of the most recent
 * save. save writes the type under lastLoginType and the record under GTUserInfo plus the type.
 * currentUser reads that type back and loads the matching record through Utils, and logout deletes
 * a record. The JSON constructor and toJson use the same keys, and the static tables turn a type
 * number into a short code or a display name.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {
    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public String token;
    public boolean map;
    public GGIDAuthInfo ggAuthInfo;
    public Store store;

    public String sdkCountry;

    public boolean secureAcnStatus = true;

    /**
     * Indexed by the type field, from 0 to 10. Any other type makes stringType, and the methods
     * built on it, throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] LoginTypes = {
            "Unknown", // 0
            "FB",
            "ZL",
            "GG",
            "ZM",
            "GU",
            "Line",
            "AP",
            "EM",
            "CM",
            "GGID",// 10
    };
    /**
     * Same indexing as LoginTypes; entry 10 holds a string resource id as text, which
     * stringTypeName resolves.
     */
    private static final String[] LoginTypesName = {
            "Unknown", // 0
            "Facebook",
            "Zalo",
            "Google",
            "ZingID",
            "Guest",
            "Line",
            "Apple",
            "Email",
            "VNG ID",
            String.valueOf(R.string.sign_in_with_ggid) ,// 10
    };

    private static void updateLastLoginType(int lastType) {
        Utils.saveInt(lastType, "lastLoginType");
    }

    public static UserInfo currentUser() {
        int last = Utils.loadInt("lastLoginType");
        return loadUserWithType(last);
    }

    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    /**
     * A name that parses as an integer is treated as a resource id and looked up. For the plain
     * names parseInt throws, and the table text is returned as is.
     */
    public static String stringTypeName(int type) {
        String loginTypeName = LoginTypesName[type];
        try {
            loginTypeName = Utils.getString(Integer.parseInt(loginTypeName));
        } catch (Exception ignored){ }
        return loginTypeName;
    }

    public static UserInfo loadUserWithType(int type) {
        String key = keyWithType(type);
        Utils.printLog("----------- " + key);
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    public UserInfo() {
        super("{}");
    }

    /**
     * userId, displayName, sessionId, type and lastUpdateSession are required. A missing one
     * throws JSONException, which is handed to Utils.throwException and leaves later fields unset.
     * The other keys fall back to defaults.
     */
    public UserInfo(String jsonText) {
        super(jsonText);
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            userId = jsonObject.getString("userId");
            displayName = jsonObject.getString("displayName");
            oauthen = jsonObject.optString("oauthen", "");
            sessionId = jsonObject.getString("sessionId");
            type = jsonObject.getInt("type");
            lastupdateSession = jsonObject.getDouble("lastUpdateSession");
            socialId = jsonObject.optString("socialID", "");
            email = jsonObject.optString("email", "");
            tokenForBusiness = jsonObject.optString("tokenForBusiness", "");
            token = jsonObject.optString("token", "");
            map = jsonObject.optBoolean("map", false);
            // default store index is 0
            int indexStore = jsonObject.optInt("store", 0);
            // The store is kept as an ordinal of Store, matching what toJson writes; an index
            // outside Store.values() throws.
            store = Store.values()[indexStore];
            sdkCountry = jsonObject.optString("sdkCountry", "");
            secureAcnStatus = jsonObject.optBoolean("secureAcnStatus", true);
            // optString returns the nested ggAuthInfo object as its JSON text, which Gson turns
            // back into a GGIDAuthInfo.
            String authInfoJson = jsonObject.optString("ggAuthInfo");
            if ( !Utils.isTextEmpty(authInfoJson)) {
                ggAuthInfo = new Gson().fromJson(authInfoJson, GGIDAuthInfo.class);
            }
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    /**
     * Type 5 is the entry shown as Guest in the tables, and its record is kept. Other types lose
     * their stored record, while lastLoginType is left unchanged.
     */
    public void logout() {
        if (this.type != 5)
            Utils.removeModel(keyWithType(this.type));
    }

    public String getLoginType() {
        // Example: type 1 gives FB, then an underscore, then the upper-cased country name from the
        // game info.
        return stringType(this.type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();


    }

    public String getLoginCodeType() {
        return stringType(this.type) + "_" + GTSDK.shared.gameInfo.country.country_code.toUpperCase();
    }


    /**
     * Records this type as the last one before storing, so currentUser then looks up this record's
     * key.
     */
    public void save() {
        UserInfo.updateLastLoginType(this.type);
        Utils.saveModel(this, keyWithType(this.type));
    }

    /**
     * Produces JSON string content without the surrounding quotes and with slashes left unescaped;
     * a null value becomes the text null.
     */
    private static String esc(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1).replace("\\/", "/");
    }

    @Override
    public String toJson() {
        StringBuilder builder = new StringBuilder();
        // map and secureAcnStatus are written as quoted strings, which optBoolean in the
        // constructor still reads as booleans. store is written as its ordinal, and ggAuthInfo is
        // embedded as raw JSON or the literal null.
        builder.append("{\"userId\":\"").append(esc(this.userId)).append("\",\"displayName\":\"").append(esc(this.displayName)).append("\",\"oauthen\":\"").append(esc(this.oauthen)).append("\",\"sessionId\":\"").append(esc(this.sessionId)).append("\",\"type\":").append(this.type).append(",\"lastUpdateSession\":").append(this.lastupdateSession).append(",\"socialID\":\"").append(esc(this.socialId)).append("\", \"email\":\"").append(esc(this.email)).append("\", \"tokenForBusiness\":\"").append(esc(this.tokenForBusiness)).append("\",\"map\":\"").append(this.map ? "true" : "false").append("\",\"token\":\"").append(esc(this.token)).append("\",\"sdkCountry\":\"").append(esc(this.sdkCountry)).append("\",\"store\":").append(this.store.ordinal()).append(",\"secureAcnStatus\":\"").append(this.secureAcnStatus ? "true" : "false").append("\",\"ggAuthInfo\":").append(this.ggAuthInfo == null ? null : this.ggAuthInfo.toJson()).append("}");
        return builder.toString();
    }
}
