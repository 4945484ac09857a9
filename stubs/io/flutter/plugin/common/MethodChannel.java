// Stand-in for Flutter's MethodChannel over the in-process BinaryMessenger stand-in. As in the
// engine, calls to Dart are delivered on the main looper, and so are their replies.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // Arguments reach the Dart side as the same objects, with no codec, unlike Flutter, which
        // encodes them with StandardMethodCodec and throws on a value it cannot encode.
        MethodCall call = new MethodCall(method, arguments);
        new Handler(Looper.getMainLooper()).post(() -> {
            BinaryMessenger.DartSide dart = messenger.dartSide;
            if (dart != null) {
                dart.onNativeCall(name, call, callback);
            } else if (callback != null) {
                callback.notImplemented();
            }
        });
    }
}
