package com.jd.loginsdkmodule.sdk.callback;

import com.jd.loginSdk.model.BaseResponse;

/**
 * The answer of one SDK request.
 */
public interface CommonCallBack<T> {
    void onSuccess(BaseResponse<T> response);

    void onError(BaseResponse<T> response);
}
