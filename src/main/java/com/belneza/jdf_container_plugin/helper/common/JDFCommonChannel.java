/*
 * Routes method calls between native code and Flutter, fanning each incoming native call out to
 * named listeners. One lazily created instance owns a single handler whose listener list serves
 * both incoming channel calls and direct callNativeMethod calls. Both paths end in
 * dispatchToListeners, which replies once with a map from listener name to that listener's return
 * value. The handler is handed to the channel helper by register, which addListener calls after
 * validation. Outgoing calls use the Flutter-side module name instead.
 */
package com.belneza.jdf_container_plugin.helper.common;

import com.belneza.jdf_container_plugin.components.channel.api.JDFChannelHelper;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDFCommonChannel {

    public static final String COMMON_CHANNEL_MODULE_NAME_NATIVE = "jdf_common_channel_module_name_native";

    public static final String COMMON_CHANNEL_MODULE_NAME_FLUTTER = "jdf_common_channel_module_name_flutter";


    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * object.
     */
    private static volatile JDFCommonChannel instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static JDFCommonChannel getInstance() {
        if (instance == null) {
            synchronized (JDFCommonChannel.class) {
                if (instance == null) {
                    instance = new JDFCommonChannel();
                }
            }
        }
        return instance;
    }

    private JDFCommonChannel() {
    }

    private ChannelHandler handler = new ChannelHandler();

    /**
     * Keeps register from passing the handler to the channel helper more than once.
     */
    private boolean registered = false;


    private class ChannelHandler implements IJDFChannelHandler {

        /**
         * Only addListener and removeListener change this list; addListener keeps names unique
         * among the listeners it adds.
         */
        List<IJDFCommonChannelListener> listeners = new ArrayList<>();

        /**
         * Listeners are asked in list order, and null listeners, blank names and listeners not
         * declaring this function are skipped. For example, listeners "a" and "b" both declaring
         * "login" produce {a: resultA, b: resultB}. If none match, success still fires with an
         * empty map.
         */
        protected void dispatchToListeners(String function, Map<String, Object> args, final IJDFMessageResult<Map> methodResult) {
            final Map map = new HashMap();
            for (IJDFCommonChannelListener commonChannelNamedListener : listeners) {
                if (commonChannelNamedListener == null) continue;
                String name = commonChannelNamedListener.getName();
                if (name == null || name.trim().equals("")) continue;
                if (commonChannelNamedListener.getMethodNames() == null ||
                        !commonChannelNamedListener.getMethodNames().contains(function)
                )
                    continue;
                map.put(name, commonChannelNamedListener.onMethodCalled(function, args));
            }

            methodResult.success(map);
        }

        @Override
        public String getModuleName() {
            return COMMON_CHANNEL_MODULE_NAME_NATIVE;
        }

        @Override
        public void onChannel(
                String module,
                String function,
                Map<String, Object> args,
                final IJDFMessageResult<Map> methodResult
        ) {
            // The module argument is not used; dispatch depends only on the function name.
            dispatchToListeners(function, args, methodResult);
        }
    }

    /**
     * Returns false without adding for a null listener, a blank name, a null or empty method list,
     * a blank method name, or a name already present. The name and method checks run before
     * register, so an invalid listener never triggers registration. A duplicate name is caught
     * only after register has run.
     */
    public boolean addListener(IJDFCommonChannelListener listener) {
        if (listener == null || listener.getName() == null || listener.getName().trim().equals("")
                || listener.getMethodNames() == null || listener.getMethodNames().size() == 0
        )
            return false;

        for (String name : listener.getMethodNames()) {
            if (name == null || name.trim().equals("")) return false;
        }

        register();

        for (IJDFCommonChannelListener commonChannelListener : handler.listeners) {
            if (commonChannelListener.getName().equals(listener.getName())) return false;
        }

        handler.listeners.add(listener);

        return true;
    }

    public void callFlutterMethod(String function, final Map<String, Object> args, final IJDFMessageResult methodResult) {
        JDFChannelHelper.callFlutterMethod(COMMON_CHANNEL_MODULE_NAME_FLUTTER, function, args, methodResult);
    }


    /**
     * Dispatches in-process without the channel, so it works whether or not register has run.
     */
    public void callNativeMethod(String function, final Map<String, Object> args, final IJDFMessageResult methodResult) {
        handler.dispatchToListeners(function, args, methodResult);
    }

    public void register() {
        if (registered) return;
        registered = true;
        JDFChannelHelper.registerMethodChannel(handler);
    }

    public boolean removeListener(IJDFCommonChannelListener listener) {
        // Matches by equals against the stored object, not by name, and returns false if nothing
        // was removed.
        return handler.listeners.remove(listener);
    }


}
