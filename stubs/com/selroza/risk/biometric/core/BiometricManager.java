// Stand-in for the risk SDK's device-token service (not rebuilt): getToken answers at once with a fresh random token.
package com.selroza.risk.biometric.core;

import android.content.Context;

import com.selroza.risk.util.httputil.LorasHttpCallback;

import java.util.UUID;

public final class BiometricManager {
    private static final BiometricManager INSTANCE = new BiometricManager();

    private BiometricManager() {
    }

    public static BiometricManager getInstance() {
        return INSTANCE;
    }

    public void getToken(Context context, String biz, String ext, LorasHttpCallback callback) {
        callback.onSuccess(biz + "-" + UUID.randomUUID().toString().replace("-", ""));
    }
}
