package com.jd.loginsdkmodule.sdk.callback;

import com.jd.loginSdk.common.UserToken;

/**
 * The outcome of the login page.
 */
public interface LoginCallBack {
    void onSuccess(UserToken userToken);

    void onError(String message);
}
