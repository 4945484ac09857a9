/*
 * Stores five untyped slots and a kind code, and run() picks a branch by kind, casts the slots to
 * the types that branch needs, then acts on them. The actions are sending JSON over a Flutter
 * MethodChannel, running a block inside a trace section, releasing an AudioTrack, or passing the
 * slots to static helpers on plugin classes. The secondary constructors fix the slot order for
 * kinds 1, 5 and 7. Other kinds must be built with the primary constructor in the order their
 * branch reads. A value of the wrong type in a slot fails with ClassCastException only when run()
 * executes, not at construction.
 */
package app.bridge

import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.os.Trace
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.audio.AudioSink
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.tasks.TaskCompletionSource
import com.revenuecat.purchases.`PurchasesOrchestrator$Companion$canMakePayments$2$1`
import com.revenuecat.purchases.interfaces.Callback
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.CoreFirebaseOptions
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.googlesignin.GoogleSignInPlugin
import io.flutter.plugins.googlesignin.Messages
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.util.concurrent.atomic.AtomicBoolean

// Runnable that performs one of several actions, selected by kind, with the values it holds.
class CallbackRunnable(
    val first: Any?,
    val second: Any?,
    val name: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Runnable {

    /**
     * Puts block in second and methodName in name, the reverse of the parameter order, because
     * branch 1 reads them that way.
     */
    constructor(
        tracer: Z2.k_2?,
        methodName: String?,
        block: (() -> Any?)?,
        liveData: MutableLiveData<Any?>?,
        completer: CallbackToFutureAdapter.Completer<Any?>?
    ) : this(tracer, block, methodName, liveData, completer, 1)

    /**
     * Arguments are reordered for kind 5: email goes to name, result to third and exception to
     * fourth.
     */
    constructor(
        delegate: GoogleSignInPlugin.Delegate?,
        interactive: Boolean?,
        result: Messages.Result<*>?,
        exception: UserRecoverableAuthException?,
        email: String?
    ) : this(delegate, interactive, email, result, exception, 5)

    /**
     * Stores kind 7, which the else branch handles. The HttpAuthHandler goes to third and the host
     * to name, matching what that branch reads.
     */
    constructor(
        wrapper: WebViewClientProxyApi.WebViewClientImpl?,
        webView: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) : this(wrapper, webView, host, handler, realm, 7)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Only 0 to 6 have their own branches, so kind 7 and any other value fall to the else
        // branch.
        when (kind) {
            0 -> { // channel callback
                val resultData = first as TaskRecord?
                val argument = second
                // A non-null TaskRecord wins and second is ignored; with both null, the nullable
                // Payload serializer encodes the JSON text null.
                val json = if (resultData != null) Json.encodeToString(TaskRecord.serializer(), resultData)
                else Json.encodeToString(Payload.serializer().nullable, (argument as Payload?))
                // The channel method name must be a non-null String, or this cast throws before
                // anything is sent.
                val label = name as String
                val taskId = resultData?.id
                Log.i("Callbacks", "Invoking $label for taskId $taskId")
                // The CompletableDeferred in fourth is wrapped and passed as the channel's result
                // callback.
                val callback = ChannelCallback(fourth as CompletableDeferred<Any?>)
                (third as MethodChannel).invokeMethod(
                    label,
                    json,
                    callback
                )
            }
            1 -> { // traced execution
                val methodName = name as String
                val block = second as () -> Any?
                val liveData = third as MutableLiveData<Any?>
                val completer = fourth as CallbackToFutureAdapter.Completer<Any?>
                first as Z2.k_2
                // Tracing is checked once so that beginSection and endSection stay paired even if
                // tracing is toggled while the block runs.
                val shouldTrace = androidx.tracing.Trace.isEnabled()
                try {
                    if (shouldTrace) Trace.beginSection(com.bumptech.glide.c_2.W(methodName))
                    try {
                        // The block's return value is dropped, and success is reported with the
                        // fixed value below.
                        block()
                        val success = Z2.E_2.b
                        // postValue hands the value to the main thread later, while completer.set
                        // completes the future at once, so the future can finish before LiveData
                        // observers see the value.
                        liveData.postValue(success)
                        completer.set(success)
                    } catch (t: Throwable) {
                        // Every Throwable is caught, including Errors. LiveData gets the wrapped
                        // failure and the future gets the raw throwable.
                        val failure = Z2.B_2(t)
                        liveData.postValue(failure)
                        completer.setException(t)
                    }
                } finally {
                    // The section is closed only if it was opened, whether the block succeeded or
                    // failed.
                    if (shouldTrace) Trace.endSection()
                }
            }
            2 -> {
                // name holds the Handler here.
                val condition = fourth as ConditionVariable?
                val handler = name as Handler?
                // DefaultAudioSink's release task, done through the public members that it calls.
                val audioTrack = first as AudioTrack // first = AudioTrack
                val listener = second as AudioSink.Listener? // second = Listener
                try {
                    // The track is flushed before it is released.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The release is reported only when there is a listener and the handler's
                    // looper thread is still alive. A non-null listener requires a non-null
                    // handler.
                    if (listener != null && handler!!.looper.thread.isAlive) {
                        val config = third as AudioSink.AudioTrackConfig // third = AudioTrackConfig
                        // The config is read only when a notification is sent. Posting runs the
                        // listener on the handler's thread, not on the one that released the
                        // track.
                        handler.post { listener.onAudioTrackReleased(config) }
                    }
                    // The condition opens last and sits inside finally, so a waiting thread is
                    // woken even if flush or release throws. It must be non-null.
                    condition!!.open() // fourth = ConditionVariable
                }
            }
            3 -> {
                val state = second as C3.l
                val callback = name as Callback<*>
                // Each slot is cast before the call, so a wrong type throws here and nothing is
                // forwarded.
                `PurchasesOrchestrator$Companion$canMakePayments$2$1`.a(
                    first as AtomicBoolean, // first = AtomicBoolean
                    state, // second = state
                    callback, // name = callback
                    third as C3.c_2, // third = result
                    fourth as List<*> // fourth = list
                )
            }
            4 -> {
                val context = first as Context
                val options = second as CoreFirebaseOptions
                val appName = name as String
                val taskSource = third as TaskCompletionSource<Any>
                val flutterApp = fourth as FlutterFirebaseCorePlugin
                // The slots go to the helper in slot order: first, second, name, third, fourth.
                FlutterFirebaseCorePlugin.c(context, options, appName, taskSource, flutterApp)
            }
            5 -> {
                val delegate = first as GoogleSignInPlugin.Delegate
                val interactive = second as Boolean?
                val result = third as Messages.Result<*>
                // The cast is to a non-null type, so kind 5 needs an exception even though the
                // constructor accepts null. Only interactive may be null.
                val exception = fourth as UserRecoverableAuthException
                val email = name as String
                GoogleSignInPlugin.Delegate.m(delegate, interactive, result, exception, email)
            }
            // No secondary constructor builds kind 6, so callers must place the realm in name and
            // two Strings in third and fourth.
            6 -> {
                val wrapper = first as WebViewClientProxyApi.WebViewClientImpl
                val webView = second as WebView
                val realm = name as String
                WebViewClientProxyApi.WebViewClientImpl.v(
                    wrapper, // first = WebViewClientImpl
                    webView, // second = WebView
                    realm, // name = realm
                    third as String, // third = account
                    fourth as String // fourth = args
                )
            }
            else -> { // HTTP authentication request
                val wrapper = first as WebViewClientProxyApi.WebViewClientImpl
                val webView = second as WebView
                // The handler may be null, but host and realm must be non-null Strings.
                val handler = third as HttpAuthHandler?
                val host = name as String
                val realm = fourth as String
                WebViewClientProxyApi.WebViewClientImpl.l(
                    wrapper, // first = WebViewClientImpl
                    webView, // second = WebView
                    handler, // third = handler
                    host, // name = host
                    realm // fourth = realm
                )
            }
        }
    }
}
