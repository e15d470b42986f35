package com.belneza.jdf_container_plugin.components.channel.api;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens one MethodChannel per handler, named by its module name, on the engine's messenger. The
 * messenger is handed over when the container plugin attaches; handlers registered before that are
 * opened then, and all of them again on a new engine.
 */
public class JDFChannelHelper {
    private static final Map<String, IJDFChannelHandler> handlers = new LinkedHashMap<>();
    private static BinaryMessenger messenger;

    public static synchronized void setBinaryMessenger(BinaryMessenger binaryMessenger) {
        messenger = binaryMessenger;
        for (IJDFChannelHandler handler : handlers.values()) {
            open(handler);
        }
    }

    public static synchronized void registerMethodChannel(IJDFChannelHandler handler) {
        handlers.put(handler.getModuleName(), handler);
        if (messenger != null) {
            open(handler);
        }
    }

    /**
     * Invokes function on the Dart side of the channel named module; result gets Dart's answer.
     */
    public static void callFlutterMethod(String module, String function, Map<String, Object> args, final IJDFMessageResult result) {
        MethodChannel.Result reply = result == null ? null : new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                result.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                result.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                result.notImplemented();
            }
        };
        new MethodChannel(messenger, module).invokeMethod(function, args, reply);
    }

    private static void open(final IJDFChannelHandler handler) {
        final String moduleName = handler.getModuleName();
        new MethodChannel(messenger, moduleName).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
                Object args = decoded(call.arguments);
                handler.onChannel(moduleName, call.method,
                        args instanceof Map ? (Map<String, Object>) args : new HashMap<String, Object>(),
                        new IJDFMessageResult<Map>() {
                            @Override
                            public void success(Map value) {
                                result.success(value);
                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {
                                result.error(errorCode, errorMessage, errorDetails);
                            }

                            @Override
                            public void notImplemented() {
                                result.notImplemented();
                            }
                        });
            }
        });
    }

    /**
     * Maps and lists arrive as HashMap and ArrayList, as Flutter's standard codec gives them.
     */
    private static Object decoded(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), decoded(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(decoded(item));
            }
            return list;
        }
        return value;
    }
}
