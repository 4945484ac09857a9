/*
 * Reacts to a view's attach and detach callbacks in one of three modes picked by kind, casting
 * target and payload to whatever that mode needs. Kind 0 acts only on detach: it unregisters from
 * target and disposes the payload. Kind 1 inserts the pending view at index 0 of target on
 * whichever event comes first, then unregisters. Kind 2, set by the second constructor, acts only
 * on attach.
 */
package app.dispatch

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import sidecar.SidecarCompat
import state.Disposable
import views.PendingView
import java.lang.ref.WeakReference

class AttachStateListener : View.OnAttachStateChangeListener {
    @JvmField val kind: Int
    @JvmField val target: Any
    @JvmField val payload: Any?

    constructor(kind: Int, view: View, payload: Any?) {
        this.kind = kind
        this.target = view
        this.payload = payload
    }

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {}
            1 -> {
                (target as ViewGroup).addView(payload as PendingView, 0)
                view.removeOnAttachStateChangeListener(this)
            }
            else -> {
                view.removeOnAttachStateChangeListener(this)
                // The activity is held weakly, so it may be gone by attach time; c is then
                // skipped, as it is when the window has no token.
                val activity = (payload as WeakReference<*>).get() as Activity?
                val windowToken =
                    activity?.window?.attributes?.token
                if (activity != null && windowToken != null) {
                    (target as SidecarCompat)
                        .c(windowToken, activity)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                (target as View).removeOnAttachStateChangeListener(this)
                (payload as Disposable).dispose()
            }
            1 -> {
                (target as ViewGroup).addView(payload as PendingView, 0)
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }

    constructor(
        sidecarCompat: SidecarCompat,
        activity: Activity
    ) {
        kind = 2
        target = sidecarCompat
        payload = WeakReference<Activity>(activity)
    }
}
