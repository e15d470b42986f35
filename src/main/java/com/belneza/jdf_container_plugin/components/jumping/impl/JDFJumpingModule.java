/*
 * Turns navigation requests into Android intents for the "jdjumping" component and reports on the
 * message callback. Most jumps build an intent, either an explicit class or ACTION_VIEW on a URL
 * through view, and hand it to start. start uses the given activity, then the current Flutter
 * activity, and last the context kept by init. Router jumps go to JDFRouterHelper instead. init
 * must run first, because class names and the fallback start need that context.
 */
package com.belneza.jdf_container_plugin.components.jumping.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.jumping.protocol.IJDFJumping;
import com.belneza.jdf_container_plugin.components.router.api.JDFRouterHelper;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The "jdjumping" component. jump starts the activity named by "className" with the entries of
 * "params" as extras; jumpToDeeplink and jumpopenapp view "url" (jumpopenapp in "packageName" when
 * given). Each answers {result: true}, or an error when nothing can be started.
 */
public class JDFJumpingModule implements IJDFJumping, IJDFComponent {
    private static final String ERROR_CODE = "jump";
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void jumpToAndroid(HashMap<String, Object> params, IJDFMessageResult result) {
        // A missing className becomes the text "null", so the intent names no real activity and
        // start reports the failure.
        Object className = params.get("className");
        Intent intent = new Intent().setClassName(context, String.valueOf(className));
        Object extras = params.get("params");
        // Only a map under "params" is copied into extras; any other value, or none, is ignored.
        if (extras instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extras).entrySet()) {
                putExtra(intent, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        start(null, intent, result);
    }

    @Override
    public void jumpToDeepLinkAndroid(HashMap<String, Object> params, IJDFMessageResult result) {
        start(null, view(params.get("url")), result);
    }

    @Override
    public void jumpToOpenApp(Activity activity, HashMap<String, Object> params, IJDFMessageResult result) {
        Intent intent = view(params.get("url"));
        // A packageName that is not a String is ignored, and any app that handles the URL may open
        // it.
        if (params.get("packageName") instanceof String) {
            intent.setPackage((String) params.get("packageName"));
        }
        start(activity, intent, result);
    }

    @Override
    public void jumpToWeb(Activity activity, String url, HashMap<String, Object> params, IJDFMessageResult result) {
        start(activity, view(url), result);
    }

    @Override
    public void jumpJDRouterWithCallback(String url, HashMap<String, Object> params, IJDFMessageResult result) {
        Activity activity = JDFActivityFrameManager.getCurrentFlutterActivity();
        // The router's boolean is passed on as result, so a page that cannot be opened still
        // succeeds, with the value false rather than an error.
        boolean opened = JDFRouterHelper.openPage(activity != null ? activity : context, url, params);
        answer(result, opened);
    }

    @Override
    public void jumpBack(Activity activity, IJDFMessageResult result) {
        // activity must be non-null; the answer goes out as soon as finish has been requested.
        activity.finish();
        answer(result, true);
    }

    private static Intent view(Object url) {
        // A null URL becomes an empty Uri, not the text "null".
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : String.valueOf(url)));
    }

    private void start(Activity activity, Intent intent, IJDFMessageResult result) {
        if (activity == null) {
            activity = JDFActivityFrameManager.getCurrentFlutterActivity();
        }
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-activity context, and throws without it.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            answer(result, true);
        } catch (RuntimeException e) {
            result.error(ERROR_CODE, String.valueOf(e.getMessage()), null);
        }
    }

    private static void answer(IJDFMessageResult result, boolean value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", value);
        result.success(answer);
    }

    /**
     * Integer, Long, Double and Boolean values stay typed. Anything else, such as a nested list,
     * is stored as its String.valueOf text, and null is stored as a null String extra.
     */
    private static void putExtra(Intent intent, String key, Object value) {
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, value == null ? null : String.valueOf(value));
        }
    }
}
