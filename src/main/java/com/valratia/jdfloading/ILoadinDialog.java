/*
 * Contract for showing, checking and hiding a loading overlay on an activity.
 */
package com.valratia.jdfloading;

import android.app.Activity;

public interface ILoadinDialog {
    void showDialog(Activity activity, String msg);
    void showDialog(Activity activity);
    boolean isShow();
    void dismissDialog(Activity activity);
}
