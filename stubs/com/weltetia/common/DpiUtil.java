// Stand-in for the maker's common UI library (not served by any registry): screen size helpers.
package com.weltetia.common;

import android.content.Context;

public class DpiUtil {
    /** The given fraction of the screen width, in pixels. */
    public static int percentWidth(Context context, float percent) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * percent);
    }
}
