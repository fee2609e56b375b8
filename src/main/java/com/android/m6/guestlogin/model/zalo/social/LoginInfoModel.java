/*
 * Mutable bean for the result of a social login: login type, OAuth code, access token, user and
 * social ids, avatar URL and display name, each with a plain getter and setter. Extending
 * SocialModel lets one instance serve both as the LoginSocialListener success value and as the
 * request argument of IAlgorithmFeaturesSocial.requestAPI.
 */
package com.android.m6.guestlogin.model.zalo.social;

public class LoginInfoModel extends SocialModel {
    private String loginType;
    /**
     * The accessors keep the lowercase o, as getoAuthCode and setoAuthCode.
     */
    private String oAuthCode;
    private String accessToken;
    private String userID;
    private String socialID;
    private String urlAvatar;
    private String socialDisplayName;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getoAuthCode() {
        return oAuthCode;
    }

    public void setoAuthCode(String oAuthCode) {
        this.oAuthCode = oAuthCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSocialID() {
        return socialID;
    }

    public void setSocialID(String socialID) {
        this.socialID = socialID;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }

    public String getSocialDisplayName() {
        return socialDisplayName;
    }

    public void setSocialDisplayName(String socialDisplayName) {
        this.socialDisplayName = socialDisplayName;
    }


}
