// Stand-in for the Flutter engine (not served by any registry): the messenger between Dart and
// native code. Values pass as Java objects; there is no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native side: the handler that answers Dart's calls on a channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native side: a call from native code to Dart on a channel. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
