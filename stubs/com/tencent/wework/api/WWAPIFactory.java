// Stand-in for the WeWork API (not served by any registry): a plain link to the WeWork sign-in
// app. It asks the package manager whether the app is installed, opens it with the request, and
// hands the answer that comes back as a broadcast on the app's schema to the event handler.
package com.tencent.wework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

public class WWAPIFactory {
    static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(Context context) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api extends BroadcastReceiver implements IWWAPI {
        private final Context context;
        private IWWAPIEventHandler handler;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String schema) {
            context.registerReceiver(this, new IntentFilter(schema));
            return true;
        }

        @Override
        public void unregisterApp() {
            context.unregisterReceiver(this);
        }

        @Override
        public boolean isWWAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEWORK_PACKAGE);
            if (intent == null || !(message instanceof WWAuthMessage.Req)) {
                return false;
            }
            WWAuthMessage.Req req = (WWAuthMessage.Req) message;
            this.handler = handler;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("sch", req.sch).putExtra("appId", req.appId)
                    .putExtra("agentId", req.agentId).putExtra("state", req.state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public void detach() {
            handler = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) {
                return;
            }
            WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
            resp.errCode = intent.getIntExtra("errCode", WWAuthMessage.ERR_FAIL);
            resp.code = intent.getStringExtra("code");
            handler.handleResp(resp);
        }
    }
}
