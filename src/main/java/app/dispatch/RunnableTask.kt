/*
 * Runs one of many unrelated jobs, chosen by kind, on the object held in target. This lets a
 * single Runnable type carry hover dispatch, layout passes, emoji font loading, text input
 * commands, activity recreation, process lifecycle events, media and billing callbacks. Each
 * branch casts target to the type it expects, so kind and target must be paired correctly when the
 * task is built, or run throws ClassCastException. Any kind not listed, including negative values,
 * falls to the holder branch at the end.
 */
package app.dispatch

import android.app.Activity
import android.app.Service
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.app.ActivityRecreator
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import com.google.firebase.installations.FirebaseInstallations
import com.privavia.app.PlaybackService
import com.privavia.app.media3.Media3ResultChannel
import com.privavia.app.media3.TvActionCaption
import com.privavia.app.media3.TvSideMenu
import com.revenuecat.purchases.amazon.AmazonBilling
import com.revenuecat.purchases.common.Dispatcher
import com.revenuecat.purchases.paywalls.PaywallAssetWarming
import com.revenuecat.purchases.simulatedstore.SimulatedStoreBillingWrapper
import com.revenuecat.purchases.ui.revenuecatui.components.webview.PaywallWebViewStartUp
import com.revenuecat.purchases.ui.revenuecatui.components.webview.`PaywallWebViewStartUp$requestStartUp$1`
import emojifont.FontMetadataLoader
import holders.RunnableHolder
import inputmethod.InputMethodAccess
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Job
import layout.LayoutInfo
import metadata.MetadataReader
import ordering.OrderedQueue
import queueing.QueuedTask
import startup.StartUpResult
import support.KeyboardController
import support.MetadataStore
import tasks.ScheduledTask
import textinput.InputCommand
import textinput.TextInputHost
import views.ViewWrapper

/**
 * Only kind 10 accepts a null target; every other branch casts or dereferences it as non-null.
 */
class RunnableTask(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // The pending flag is cleared first. The stored event must be non-null and a hover
            // exit, or the !! or check throws before anything is dispatched.
            0 -> {
                val owner = target as HoverOwner
                owner.hoverExitPending = false
                val hoverEvent = owner.lastHoverEvent!!
                check(hoverEvent.actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                    "The ACTION_HOVER_EXIT event was not cleared."
                }
                owner.dispatchHover(hoverEvent)
            }
            1 -> {
                val task = target as () -> Unit
                // Trace sections are closed in finally here and below, so begin and end stay
                // balanced even when the wrapped work throws.
                Trace.beginSection("AndroidOwner:outOfFrameExecutor")
                try {
                    task.invoke()
                } finally {
                    Trace.endSection()
                }
            }
            // Semantics are checked only after measure and layout finish. measurePending is reset
            // only when both calls return, so it stays true if either throws.
            2 -> {
                val owner = target as MeasureOwner
                Trace.beginSection("measureAndLayout")
                try {
                    owner.root.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    owner.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                owner.measurePending = false
            }
            3 -> {
                // A view with no parent, or with a parent that is not a ViewGroup, is left where
                // it is.
                val view = (target as ViewWrapper).view
                (view.parent as? ViewGroup)?.removeView(view)
            }
            4 -> (target as `PaywallWebViewStartUp$requestStartUp$1`).onResult(StartUpResult())
            5 -> ScheduledTask.execute(target as ScheduledTask)
            // With no callback registered there is no one to report to, so nothing is fetched.
            6 -> {
                val loader = target as FontMetadataLoader
                synchronized(loader.lock) {
                    if (loader.callback == null) return
                }
                try {
                    val font = loader.fetchFont()
                    val resultCode = font.resultCode
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {}
                    }
                    // Any code other than OK, including the unavailable code checked above, throws
                    // here and reaches onFailed through the catch below.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Both the typeface and the memory-mapped font buffer must be non-null before
                    // the metadata is parsed into a MetadataStore.
                    val repo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(com.bumptech.glide.c_2.W("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceCompat.createFromFontInfo(loader.context, null, arrayOf(font), Typeface.NORMAL)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = TypefaceCompatUtil.mmap(loader.context, null, font.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            MetadataStore(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read and called under loader.lock, the same lock used by the
                    // early check. cleanUp then runs on both the success and the failure path.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(repo)
                    }
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }
            7 -> (target as Consumer<LayoutInfo>).accept(LayoutInfo(emptyList()))
            // Applies queued text input commands as one net change.
            8 -> {
                val host = target as TextInputHost
                host.pendingDispatch = null
                val view = host.view
                val commands = host.commands
                // If this view lacks focus but another text editor holds it, the queue is
                // discarded and the IME is left alone.
                if (!view.isFocused) {
                    // Another text editor owns the focus: drop the queued commands.
                    val focused = view.rootView.findFocus()
                    if (focused != null && focused.onCheckIsTextEditor()) {
                        commands.clear()
                        return
                    }
                }
                // Null means no change was requested. The loop keeps only the net effect of all
                // commands. For example, [StartInput, HideKeyboard] restarts input, then hides the
                // keyboard. [StopInput, ShowKeyboard] drops the show, then hides the keyboard and
                // restarts input.
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                val content = commands.content
                val size = commands.size
                for (i in 0 until size) {
                    val command = content[i] as InputCommand
                    when (command) {
                        InputCommand.StartInput -> {
                            startInput = true
                            showKeyboard = true
                        }
                        InputCommand.StopInput -> {
                            startInput = false
                            showKeyboard = false
                        }
                        // Keyboard commands after StopInput are ignored until a later StartInput.
                        // If no start or stop has been seen, they still apply.
                        InputCommand.ShowKeyboard, InputCommand.HideKeyboard -> {
                            if (startInput != false) {
                                showKeyboard = command == InputCommand.ShowKeyboard
                            }
                        }
                    }
                }
                // The queue is cleared before any IME call, so a command queued during those calls
                // is kept for the next run.
                commands.clear()
                val access = host.inputMethods
                // When starting, input restarts before the keyboard is shown. When stopping, the
                // keyboard is hidden first and the restart follows below.
                if (startInput == true) {
                    (access.manager.value as InputMethodManager).restartInput(access.view)
                }
                if (showKeyboard != null) {
                    if (showKeyboard) {
                        (access.keyboard.delegate as KeyboardController).show()
                    } else {
                        (access.keyboard.delegate as KeyboardController).hide()
                    }
                }
                if (startInput == false) {
                    (access.manager.value as InputMethodManager).restartInput(access.view)
                }
            }
            // DETACH takes the service out of the foreground state but leaves its notification
            // showing.
            9 -> (target as PlaybackService).stopForeground(Service.STOP_FOREGROUND_DETACH)
            // A null job makes this a no-op; the cancel carries no cause.
            10 -> (target as Job?)?.cancel(null)
            11 -> {
                val activity = target as Activity
                // A finishing activity is never recreated.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // API 26 and 27 relaunch through the activity thread.
                        val needsRelaunch = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1
                        val relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod
                        if ((!needsRelaunch || relaunchMethod != null) &&
                            (ActivityRecreator.performStopActivity2ParamsMethod != null || ActivityRecreator.performStopActivity3ParamsMethod != null)
                        ) {
                            try {
                                val token = ActivityRecreator.tokenField.get(activity)
                                if (token != null) {
                                    val activityThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        // Lifecycle callbacks are registered before the relaunch
                                        // and posted to the main handler with the token. The
                                        // second post, carrying the application, is queued in
                                        // finally, so it happens even if the relaunch throws.
                                        val callbacks = ActivityRecreator.LifecycleCheckCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = ActivityRecreator.mainHandler
                                        handler.post(com.google.common.util.concurrent.TwoArgRunnable(callbacks, token, 14))
                                        try {
                                            if (needsRelaunch) {
                                                // relaunchMethod cannot be null here, because the
                                                // guard above requires it whenever needsRelaunch is
                                                // true.
                                                relaunchMethod.invoke(
                                                    activityThread, token, null, null, 0, false,
                                                    null, null, false, false,
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(com.google.common.util.concurrent.TwoArgRunnable(application, callbacks, 15))
                                        }
                                        // Skips the fallback recreate once the reflective path has
                                        // run without throwing.
                                        return
                                    }
                                }
                            } catch (e: Throwable) {
                                // fall back to a plain recreate
                            }
                        }
                        // Reached when the prerequisites are missing, when the token or activity
                        // thread is null, or when anything in the reflective path threw.
                        activity.recreate()
                    }
                }
            }
            12 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.registry
                // Example: with resumedCounter 0 and startedCounter 0, ON_PAUSE is sent and then
                // ON_STOP. With resumedCounter 1 and startedCounter 0, neither event is sent
                // unless pauseSent was already true.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs pauseSent, which the branch above sets when resumedCounter is zero.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            13 -> (target as DefaultAnalyticsCollector).release()
            // Kinds 14 and 16 call a private method by name through reflection. If the method is
            // absent, getDeclaredMethod throws NoSuchMethodException.
            14 -> SsMediaSource::class.java.getDeclaredMethod("startLoadingManifest").apply { isAccessible = true }.invoke(target as SsMediaSource)
            15 -> (target as PreloadMediaSource).clear()
            16 -> CompositingVideoSinkProvider::class.java.getDeclaredMethod("flushInternal").apply { isAccessible = true }.invoke(target as CompositingVideoSinkProvider)
            17 -> {
                // Runs tasks from the head of the queue until it is empty or a blocker is set.
                // Each task is removed only after it runs, so a task that throws stays at the
                // head. A task that sets blocker is still removed before the loop stops.
                val queue = target as OrderedQueue
                while (queue.pending.isNotEmpty() && queue.blocker == null) {
                    (queue.pending[0] as QueuedTask).runnable.run()
                    queue.pending.removeAt(0)
                }
            }
            // Kinds 18 through 28 each pass target to a single call on the class named in that
            // branch.
            18 -> FirebaseInstallations.d(target as FirebaseInstallations)
            19 -> Media3ResultChannel.sendNextEpisodeRequested(target as MethodChannel)
            20 -> TvActionCaption.hideIfRowUnfocused(target as TvActionCaption)
            21 -> TvSideMenu.requestLayoutFocus(target as LinearLayout)
            // Tells the Flutter caller that the method has no implementation.
            22 -> (target as MethodChannel.Result).notImplemented()
            23 -> AmazonBilling.b(target as Function1<Any?, Any?>)
            24 -> AmazonBilling.a(target as AmazonBilling)
            25 -> Dispatcher.b(target as Throwable)
            26 -> PaywallAssetWarming.b(target as PaywallAssetWarming)
            27 -> SimulatedStoreBillingWrapper.a(target as SimulatedStoreBillingWrapper)
            28 -> PaywallWebViewStartUp.a(target as Runnable)
            else -> {
                // The held task runs at most once per call and is cleared afterwards. If it
                // throws, it stays set.
                val holder = target as RunnableHolder
                val task = holder.task
                if (task != null) {
                    task.run()
                    holder.task = null
                }
            }
        }
    }
}
