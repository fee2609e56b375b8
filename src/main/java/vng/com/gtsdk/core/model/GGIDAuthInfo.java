/*
 * Holds the token set and social-account details of one sign-in, filled only through the
 * constructor. toJson lets Gson serialize the object's fields by reflection, with field names as
 * keys. UserInfo embeds that text under ggAuthInfo and reads it back with Gson.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

public class GGIDAuthInfo extends ModelInfo {
    public String accessToken;
    public String tokenType;
    public String refreshToken;
    public String socialId;
    public String socialAccessToken;
    public String signInMethod;

    public GGIDAuthInfo(String accessToken, String tokenType, String refreshToken, String socialId, String socialAccessToken, String signInMethod) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.socialId = socialId;
        this.socialAccessToken = socialAccessToken;
        this.signInMethod = signInMethod;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
