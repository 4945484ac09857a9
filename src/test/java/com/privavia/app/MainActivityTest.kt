package com.privavia.app

import example.HostStatFs
import android.view.KeyEvent
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.privavia.app.media3.Media3Plugin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostStatFs::class])
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /** Calls [method] on [channel] as Dart would; the reply as a value, "error:CODE" or "notImplemented". */
    private fun call(channel: String, method: String, args: Any? = null): Any? {
        var reply: Any? = "no reply"
        messenger.callFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    private fun swallows(): Boolean = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))

    @Test
    fun platformChannelAnswersDeviceFacts() {
        assertEquals(false, call("com.privavia.app/platform", "isAndroidTV"))
        shadowOf(activity.packageManager).setSystemFeature("android.software.leanback", true)
        assertEquals(true, call("com.privavia.app/platform", "isAndroidTV"))
        assertTrue(call("com.privavia.app/platform", "getTotalMemoryMB") is Int)
        assertEquals(Runtime.getRuntime().availableProcessors(), call("com.privavia.app/platform", "getCpuCoreCount"))
        assertEquals("notImplemented", call("com.privavia.app/platform", "reboot"))
    }

    @Test
    fun diskSpaceMeasuresFilesDirOrPathAndNullForMissingPath() {
        assertEquals(activity.filesDir.usableSpace, call("com.privavia.app/disk_space", "freeBytes"))
        val tmp = System.getProperty("java.io.tmpdir")
        assertEquals(java.io.File(tmp).usableSpace, call("com.privavia.app/disk_space", "freeBytes", mapOf("path" to tmp)))
        assertNull(call("com.privavia.app/disk_space", "freeBytes", mapOf("path" to "/no/such/dir")))
    }

    @Test
    fun networkChannelAnswersConstraints() {
        val answer = call("com.privavia.app/network", "constraints") as Map<*, *>
        assertEquals(setOf("metered", "constrained"), answer.keys)
        assertEquals(false, answer["constrained"])
    }

    @Test
    fun keysAreSwallowedWhileAPlayerLaunchIsPendingOrWithoutFocus() {
        assertFalse(swallows())
        call("privavia/player", "prepareLaunchPlayer")
        assertTrue(swallows())
        call("privavia/player", "cancelLaunchPlayer")
        assertFalse(swallows())

        call("privavia/player", "prepareLaunchPlayer")
        // The 30 s limit is kept in wall-clock time: move it into the past.
        Media3Plugin::class.java.getDeclaredField("media3ActiveMaxUntil").apply { isAccessible = true }
            .setLong(Media3Plugin, System.currentTimeMillis() - 1)
        assertFalse(swallows())

        activity.onWindowFocusChanged(false)
        assertTrue(swallows())
    }
}
