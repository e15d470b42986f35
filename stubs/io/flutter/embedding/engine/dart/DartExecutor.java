// Stand-in for the Flutter engine (not served by any registry): the engine's messenger, plus the
// Dart side that a run or a test plays: callFromDart sends a call to a channel as Dart would, and
// the DartHandler sees (and may answer) every call that native code makes with invokeMethod.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartHandler dartHandler;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        if (dartHandler != null) {
            dartHandler.onNativeCall(channel, call, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Dart side: calls native code on a channel; false when no handler listens there. */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // as the engine does: a handler that throws answers the call with an error
            reply.error("error", e.getMessage(), null);
        }
        return true;
    }

    /** Dart side: receives the calls native code makes; null answers them notImplemented. */
    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    public interface DartHandler {
        /** callback is null when native code expects no answer. */
        void onNativeCall(String channel, MethodCall call, MethodChannel.Result callback);
    }

    /** Dart side: records the one answer a call gets. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
