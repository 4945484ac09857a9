// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served by any registry).
// Messages pass in process, as objects: native handlers are kept by channel name, and the Dart
// side is whatever DartSide the host sets.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    /** The Dart side: receives the calls that the native side makes on a channel. */
    public interface DartSide {
        void onNativeCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    volatile DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Delivers a call made by Dart on {@code channel} to the handler the native side set there. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
