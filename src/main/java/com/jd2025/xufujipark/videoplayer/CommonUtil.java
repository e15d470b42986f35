/*
 * Hides or restores an activity's support action bar and its window's full-screen flag, so a
 * full-screen player can drop both and later bring them back with a matching call; each boolean
 * picks which of the two to touch.
 */
package com.jd2025.xufujipark.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hides and shows the action bar and the status bar around full-screen video.
 */
public class CommonUtil {

    /**
     * Each part is skipped, never failed, when the context lacks the needed type: a plain Activity
     * gets only the status-bar change, any other Context gets nothing, and a missing support
     * action bar is ignored.
     */
    public static void hideSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
        if (actionBar && context instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) context).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (statusBar && context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Uses the same guards as hideSupportActionBar; clearing FLAG_FULLSCREEN brings the status bar
     * back.
     */
    public static void showSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
        if (actionBar && context instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) context).getSupportActionBar();
            if (bar != null) {
                bar.show();
            }
        }
        if (statusBar && context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
