/*
 * Hosts the Flutter UI and wires the native side to it. Three method channels are served by
 * SystemChannelHandler, told apart by an index, alongside a NowPlayingHandler and the Media3
 * plugin. Window flags for edge-to-edge drawing and display cutouts are applied before
 * super.onCreate. Key events are dropped while Media3 is launching or the window lacks focus. When
 * the activity finishes during playback, onDestroy stops PlaybackService and kills the process.
 */
package com.privavia.app

import app.bridge2.NowPlayingHandler
import app.bridge2.SystemChannelHandler

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import android.view.WindowManager

import androidx.core.view.WindowCompat

import com.privavia.app.media3.Media3Plugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * Starts true and follows onWindowFocusChanged; while it is false, dispatchKeyEvent consumes
     * every key.
     */
    var hasWindowFocus: Boolean = true
    var nowPlayingHandler: NowPlayingHandler? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // All three channels share SystemChannelHandler and are told apart by its second argument:
        // 0, 1 or 2.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "com.privavia.app/platform"
        ).setMethodCallHandler(
            SystemChannelHandler(this, 0)
        )

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "com.privavia.app/disk_space"
        ).setMethodCallHandler(
            SystemChannelHandler(this, 1)
        )

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "com.privavia.app/network"
        ).setMethodCallHandler(
            SystemChannelHandler(this, 2)
        )

        // Kept in a field so that onDestroy can detach its channel and clear the shared instance.
        nowPlayingHandler = NowPlayingHandler(
            flutterEngine.dartExecutor.binaryMessenger,
            applicationContext
        )
        Media3Plugin.register(this, flutterEngine)
    }

    // Key events are swallowed while Media3 is launching or the window has no focus.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (Media3Plugin.isLaunchingMedia3()) return true
        if (!hasWindowFocus) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge window setup, done before super.onCreate().
        window.decorView.let { decorView ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 30 and later use ALWAYS; API 28 and 29 use SHORT_EDGES.
            val cutoutMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            else
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            val params = window.attributes
            // The attributes are written back only when the cutout mode differs from the current
            // one.
            if (params.layoutInDisplayCutoutMode != cutoutMode) {
                params.layoutInDisplayCutoutMode = cutoutMode
                window.attributes = params
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turns off the system contrast scrim so that the transparent bars set above stay
            // transparent over light content.
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }

        super.onCreate(savedInstanceState)

        // On leanback devices the window is neither resized nor panned for the soft keyboard.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

    }

    override fun onDestroy() {
        nowPlayingHandler?.let { handler ->
            handler.channel.setMethodCallHandler(null)
            // The identity check leaves the shared instance alone if another handler has already
            // replaced it.
            if (NowPlayingHandler.instance === handler) NowPlayingHandler.instance = null
        }
        nowPlayingHandler = null

        // Decided before super.onDestroy(): kill the process only when finishing during playback.
        val shouldKill = isFinishing && PlaybackService.isPlaying

        // stopService and killProcess run only after super.onDestroy() has returned.
        super.onDestroy()
        if (shouldKill) {
            stopService(Intent(this, PlaybackService::class.java))
            Process.killProcess(Process.myPid())
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
    }
}
