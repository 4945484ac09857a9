/*
 * Calls MainActivity's method channels through the Dart helper, which sends a call as Dart does
 * and returns the reply, under the HostStatFs shadow. It also checks when the activity consumes
 * key events. The checked cases are a pending player launch, its 30-second limit and the loss of
 * window focus.
 */
package com.privavia.app

import example.HostStatFs
import android.view.KeyEvent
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
    private val dart = Dart(activity)

    /**
     * True when dispatchKeyEvent reports a D-pad Up press as handled, which these tests treat as
     * the key being swallowed.
     */
    private fun swallows(): Boolean = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))

    @Test
    fun platformChannelAnswersDeviceFacts() {
        assertEquals(false, dart.call("com.privavia.app/platform", "isAndroidTV"))
        // Turning on the leanback system feature is enough to flip isAndroidTV from false to true.
        shadowOf(activity.packageManager).setSystemFeature("android.software.leanback", true)
        assertEquals(true, dart.call("com.privavia.app/platform", "isAndroidTV"))
        assertTrue(dart.call("com.privavia.app/platform", "getTotalMemoryMB") is Int)
        assertEquals(Runtime.getRuntime().availableProcessors(), dart.call("com.privavia.app/platform", "getCpuCoreCount"))
        // An unknown method on this channel is answered with notImplemented, not an error.
        assertEquals("notImplemented", dart.call("com.privavia.app/platform", "reboot"))
    }

    @Test
    fun diskSpaceMeasuresFilesDirOrPathAndNullForMissingPath() {
        assertEquals(activity.filesDir.usableSpace, dart.call("com.privavia.app/disk_space", "freeBytes"))
        val tmp = System.getProperty("java.io.tmpdir")
        assertEquals(java.io.File(tmp).usableSpace, dart.call("com.privavia.app/disk_space", "freeBytes", mapOf("path" to tmp)))
        // A path that does not exist gives null rather than zero bytes.
        assertNull(dart.call("com.privavia.app/disk_space", "freeBytes", mapOf("path" to "/no/such/dir")))
    }

    @Test
    fun networkChannelAnswersConstraints() {
        val answer = dart.call("com.privavia.app/network", "constraints") as Map<*, *>
        assertEquals(setOf("metered", "constrained"), answer.keys)
        assertEquals(false, answer["constrained"])
    }

    @Test
    fun keysAreSwallowedWhileAPlayerLaunchIsPendingOrWithoutFocus() {
        assertFalse(swallows())
        dart.call("privavia/player", "prepareLaunchPlayer")
        assertTrue(swallows())
        dart.call("privavia/player", "cancelLaunchPlayer")
        assertFalse(swallows())

        // A pending launch swallows keys until its deadline. Setting the deadline field on the
        // Media3Plugin object to one millisecond ago lets keys through again with no cancel call.
        dart.call("privavia/player", "prepareLaunchPlayer")
        // The 30 s limit is kept in wall-clock time: move it into the past.
        Media3Plugin::class.java.getDeclaredField("media3ActiveMaxUntil").apply { isAccessible = true }
            .setLong(Media3Plugin, System.currentTimeMillis() - 1)
        assertFalse(swallows())

        // Losing window focus alone makes the activity swallow keys again, with no launch pending.
        activity.onWindowFocusChanged(false)
        assertTrue(swallows())
    }
}
