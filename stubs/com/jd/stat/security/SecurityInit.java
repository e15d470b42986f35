// Stand-in for the risk-tracking security SDK (not served by any registry): plain; sends nothing.
package com.jd.stat.security;

import android.content.Context;

public class SecurityInit {
    public static void init(Context context, TrackBaseData trackBaseData, boolean debug, boolean enableLog) {
    }
}
