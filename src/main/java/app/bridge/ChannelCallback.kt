package app.bridge

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred

/** Completes [deferred] with the Dart side's answer to a call, or with the error it reports. */
class ChannelCallback(private val deferred: CompletableDeferred<Any?>) : MethodChannel.Result {
    override fun success(result: Any?) {
        deferred.complete(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        deferred.completeExceptionally(IllegalStateException("$errorCode: $errorMessage"))
    }

    override fun notImplemented() {
        deferred.completeExceptionally(UnsupportedOperationException("not implemented"))
    }
}
