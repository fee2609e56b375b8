/*
 * Reports a social login result as a LoginInfoModel or as a failure message.
 */
package com.android.m6.guestlogin.listener;

import com.android.m6.guestlogin.model.zalo.social.LoginInfoModel;

public interface LoginSocialListener {
    void onSuccess(LoginInfoModel info);
    void onFailure(String message);
}
