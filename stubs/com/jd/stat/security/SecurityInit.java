// Stand-in for the risk-tracking security SDK (not served by any registry): plain; keeps the data
// it is started with and sends nothing.
package com.jd.stat.security;

import android.content.Context;

public class SecurityInit {
    static TrackBaseData data;

    public static void init(Context context, TrackBaseData trackBaseData, boolean debug, boolean enableLog) {
        data = trackBaseData;
    }
}
