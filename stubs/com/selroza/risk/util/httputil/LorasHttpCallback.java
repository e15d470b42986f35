// Stand-in for the risk SDK's token callback type (device risk SDK, not rebuilt).
package com.selroza.risk.util.httputil;

public interface LorasHttpCallback {

    void onSuccess(String token);

    void onFailInCurentThread(int code, String msg);

    void onFailInNetThread(int code, String msg);
}
