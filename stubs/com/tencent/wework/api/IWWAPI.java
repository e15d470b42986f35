// Stand-in for the WeWork (WeChat Work) API (not served by any registry): the sign-in app's
// interface as the app calls it.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    void unregisterApp();

    boolean isWWAppInstalled();

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);

    void detach();
}
