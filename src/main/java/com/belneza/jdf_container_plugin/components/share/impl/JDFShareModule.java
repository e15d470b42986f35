/*
 * Implements the share contract with platform tools only. share joins the text fields into one
 * plain-text ACTION_SEND and opens the system chooser, starting it from the current Flutter
 * activity when there is one and from the stored context otherwise. Both dialog methods go through
 * showDialog, which turns the "channels" list into a one-choice AlertDialog and answers through
 * the result callback once per shown dialog, or through error when it cannot show one. The context
 * comes from init, which the container calls on registration, so init must run before share.
 */
package com.belneza.jdf_container_plugin.components.share.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.share.protocol.IJDFShare;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share component ("belneza"). The third-party share SDKs are not part of the app: share opens
 * the system share sheet, and the dialogs list the targets named under "channels" in the map and
 * answer {result: "success", channel: the chosen one} or {result: "cancel"}.
 */
public class JDFShareModule implements IJDFShare, IJDFComponent {
    /**
     * Set by init; only share uses it, as the fallback when no activity is in front.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void share(String wxAppId, String wbAppId, String qqAppId, String universalLink, String url,
                      String title, String summary, String iconUrl, String eventName) {
        // Non-empty parts are joined by newlines and empty ones are skipped: title "A", empty
        // summary and url "u" give "A\nu".
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, summary, url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, title);
        Activity activity = JDFActivityFrameManager.getCurrentFlutterActivity();
        if (activity != null) {
            activity.startActivity(chooser);
        } else {
            // Android refuses to start an activity from a non-activity context unless it opens a
            // new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    @Override
    public void showShareDialog(HashMap params, IJDFMessageResult<Map> result) {
        showDialog("分享到", params, result);
    }

    @Override
    public void showCustomShareDialog(HashMap params, IJDFMessageResult<Map> result) {
        Object title = params.get("title");
        showDialog(title instanceof String ? (String) title : "分享到", params, result);
    }

    private void showDialog(String title, HashMap params, final IJDFMessageResult<Map> result) {
        Activity activity = JDFActivityFrameManager.getCurrentFlutterActivity();
        final List<String> channels = new ArrayList<>();
        // Anything other than a List leaves channels empty; each element becomes text through
        // String.valueOf, so a null element shows as "null".
        if (params.get("channels") instanceof List) {
            for (Object channel : (List) params.get("channels")) {
                channels.add(String.valueOf(channel));
            }
        }
        // When both checks fail, the missing activity is the one reported.
        if (activity == null || channels.isEmpty()) {
            result.error("share", activity == null ? "no activity" : "no channels", null);
            return;
        }
        final Map<String, Object> answer = new HashMap<>();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(channels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item also dismisses the dialog, so this runs before onDismiss
                        // and fills the answer first; with channels ["wx", "qq"] a tap on the
                        // second gives {result: success, channel: qq}.
                        answer.put("result", "success");
                        answer.put("channel", channels.get(which));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Left empty only when the dialog closed without a choice, by back or a
                        // touch outside.
                        if (answer.isEmpty()) {
                            answer.put("result", "cancel");
                        }
                        result.success(answer);
                    }
                })
                .show();
    }
}
