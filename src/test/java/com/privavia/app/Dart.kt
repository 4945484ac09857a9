package com.privavia.app

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Dart side in tests, over [activity]'s engine: [call] calls a channel as Dart does and gives the
 * reply; what the native side sends is kept in [heard] (channel, method, arguments), and its
 * requests are answered from [answers].
 */
class Dart(activity: MainActivity) {
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
    val answers = HashMap<String, Any?>()
    val heard = CopyOnWriteArrayList<Triple<String, String, Any?>>()

    init {
        messenger.setDartSide { channel, call, result ->
            heard += Triple(channel, call.method, call.arguments)
            if (answers.containsKey(call.method)) result?.success(answers[call.method]) else result?.notImplemented()
        }
    }

    /** The reply: the success value, "error:CODE", "notImplemented", or "none" while unanswered. */
    fun call(channel: String, method: String, args: Any? = null): Any? {
        var reply: Any? = "none"
        messenger.callFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    /** The arguments of each call of [method] that the native side made. */
    fun sent(method: String) = heard.filter { it.second == method }.map { it.third as Map<*, *>? }
}
