package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

/** The outcome of a GT login: the saved user, or the error (a cancel is a failure too). */
public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFail(Error error);
}
