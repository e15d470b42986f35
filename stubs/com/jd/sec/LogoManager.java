// Stand-in for the device-fingerprint security SDK (not served by any registry): plain; the
// fingerprint is made from the device's own values.
package com.jd.sec;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class LogoManager {
    private static LogoManager instance;
    private final Context context;

    private LogoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LogoManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogoManager(context);
        }
        return instance;
    }

    public void initInBackground(ServerLocation location, InitParams params) {
    }

    public String getLogo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public enum ServerLocation {
        CHA
    }
}
