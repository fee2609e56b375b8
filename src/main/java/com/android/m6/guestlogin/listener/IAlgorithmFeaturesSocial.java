package com.android.m6.guestlogin.listener;

import android.app.Activity;

import com.android.m6.enums.EHandleType;
import com.android.m6.enums.ESocialType;
import com.android.m6.guestlogin.model.zalo.social.LoginInfoModel;
import com.android.m6.guestlogin.model.zalo.social.SocialModel;

/**
 * Interface abstract method algorithms features Social (Ex: login, call to SDK.Social,...)
 */
public interface IAlgorithmFeaturesSocial {
    /**
     * Implement method for algorithm features social
     * @param eLoginSocial handle type
     * @param model data request param
     */
    void start(Activity activity, final EHandleType eLoginSocial, final SocialModel model, final SocialTaskCompleted callback) throws Exception;

    /**
     * Implement method for force login social
     * @param eSocial Enum social
     */
    void forceLogin(Activity activity, ESocialType eSocial, final LoginSocialListener completed);

    /**
     * Implement method request api
     * @param model login info
     * @param eFeatures data request param
     */
    void requestAPI(Activity activity, LoginInfoModel model, final SocialModel eFeatures, final SocialTaskCompleted callback);
}
