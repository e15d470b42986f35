// Stand-in for the risk-tracking security SDK (not served by any registry): plain; the soft
// fingerprint is made from the device's own values.
package com.jd.stat.security.jma;

import android.content.Context;
import android.os.Build;

public class JMA {
    public static String getSoftFingerprint(Context context) {
        return Build.BRAND + "|" + Build.DEVICE + "|" + Build.VERSION.SDK_INT + "|" + context.getPackageName();
    }
}
