/*
 * Runs one of several unrelated tasks chosen by the integer kind, with the untyped fields b and c
 * cast in each branch to whatever that task needs. Both constructors store the same pair, target
 * into b and data into c, so callers differ only in argument order. Kind 0 hands a completed
 * ListenableFuture's outcome to a FutureCallback, and kinds 10 and 11 resume a continuation
 * without dispatch. Kind 12 drains a run of tasks through this one instance, which is why b is
 * mutable. Any kind outside 0 to 19 falls to the final branch, and toString shows details only for
 * kind 0.
 */
@file:OptIn(InternalCoroutinesApi::class)

package com.google.common.util.concurrent

import C3.V_2
import C3.c0_2

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

import a3.K_2

import android.app.Application
import android.graphics.Typeface
import android.os.StrictMode
import android.os.SystemClock
import android.util.Log
import android.view.View

import androidx.core.app.ActivityRecreator

import com.google.android.gms.internal.play_billing.zzbw
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzjd

import com.google.common.base.MoreObjects

import com.google.common.util.concurrent.internal.InternalFutureFailureAccess
import com.google.common.util.concurrent.internal.InternalFutures

import java.lang.reflect.Method
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.coroutines.EmptyCoroutineContext

import u5.f_2

// Runnable whose task is selected by [kind]; [b] and [c] hold that task's operands.
public class TwoArgRunnable : Runnable {
    /**
     * Set once at construction and never changed; it selects the branch in both run and toString.
     */
    @JvmField
    public val kind: Int

    /**
     * Second operand; for kind 0 it must be a FutureCallback, and toString prints it for that
     * kind.
     */
    @JvmField
    public val c: Any?

    @JvmField
    public var b: Any?

    public constructor(kind: Int, data: Any?, target: Any?, notUsed: Boolean) {
        // The Boolean argument is never read, so both constructors leave the object in the same
        // state for the same kind, target and data.
        this.kind = kind
        c = data
        b = target
    }

    public constructor(target: Any?, data: Any?, kind: Int) {
        this.kind = kind
        b = target
        c = data
    }

    /**
     * Every branch casts b and c without checks, so a mismatched pair fails with
     * ClassCastException when run, not when constructed.
     */
    public override fun run() {
        when (kind) {
            // The fast-path failure is checked before Futures.getDone is called. An ExecutionException is
            // unwrapped to its cause, while a RuntimeException or Error is passed on as is.
            0 -> {
                val future: ListenableFuture<*> = b as ListenableFuture<*>
                val callback: FutureCallback<Any?> = c as FutureCallback<Any?>
                // A future that exposes internal failure access can report its failure without
                // throwing, so this path skips the exception handling below.
                if (future is InternalFutureFailureAccess) {
                    val failure: Throwable? = InternalFutures.tryInternalFastPathGetFailure(future)
                    if (failure != null) {
                        callback.onFailure(failure)
                        return
                    }
                }

                val value: Any? = try {
                    // getDone does not wait: an unfinished future throws IllegalStateException and
                    // a cancelled one throws CancellationException, and both are RuntimeExceptions
                    // that reach onFailure.
                    Futures.getDone(future)
                } catch (e: ExecutionException) {
                    callback.onFailure(e.cause)
                    return
                } catch (e: RuntimeException) {
                    callback.onFailure(e)
                    return
                } catch (e: Error) {
                    callback.onFailure(e)
                    return
                }
                callback.onSuccess(value)
            }

            // Kinds 1, 3, 5 and 6 share one shape: b's K is called with a branch-specific code (3,
            // 13, 7 or 9), c0_2.k and zzjd.EXECUTE_ASYNC_TIMEOUT, and then the callback in c
            // receives c0_2.k.
            1 -> {
                (b as C3.d_2).K(3, c0_2.k, zzjd.EXECUTE_ASYNC_TIMEOUT)
                (c as com.revenuecat.purchases.google.usecase.a_2).c(c0_2.k)
            }

            2 -> {
                val billingClient = b as C3.d_2
                val billingResult: C3.l = c as C3.l
                // Only the listener held at b.f.c receives the result, with null as its second
                // argument; without a listener the result is dropped after a log line.
                if (billingClient.f.c != null) {
                    (billingClient.f.c as C3.w_2).onPurchasesUpdated(billingResult, null)
                } else {
                    zzc.zzo("BillingClient", "No valid listener is set in BroadcastManager")
                }

            }

            3 -> {
                (b as C3.d_2).K(13, c0_2.k, zzjd.EXECUTE_ASYNC_TIMEOUT)
                (c as com.revenuecat.purchases.google.usecase.b_2).a(c0_2.k, null)
            }

            4 -> {
                val future: Future<*> = b as Future<*>
                // A future that is already done or cancelled is left alone and c is not run, so
                // the follow-up in c runs only after a still-pending future has been cancelled
                // with interruption.
                if (!future.isDone && !future.isCancelled) {
                    future.cancel(true)
                    zzc.zzo("BillingClient", "Async task is taking too long, cancel it!")
                    (c as Runnable?)?.run()
                }
            }

            5 -> {
                (b as C3.d_2).K(7, c0_2.k, zzjd.EXECUTE_ASYNC_TIMEOUT)
                (c as com.revenuecat.purchases.google.usecase.c_2).a(c0_2.k, C3.A_2(zzbw.zzk(), zzbw.zzk()))
            }

            6 -> {
                (b as C3.d_2).K(9, c0_2.k, zzjd.EXECUTE_ASYNC_TIMEOUT)
                (c as C3.v_2).b(c0_2.k, zzbw.zzk())
            }

            7 -> {
                (b as p6.l).N(c as Typeface?)
            }

            8 -> {
                (b as V_2).accept(c)
            }

            9 -> {
                val factory: M3.c_2 = c as M3.c_2
                // When factory.d is set, the executing thread gets a policy that kills the process
                // on any network access, and that policy is still in force after b returns because
                // the earlier policy is not restored.
                if (factory.d) {
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build()
                    )
                }

                try {
                    (b as Runnable).run()
                } catch (th: Throwable) {
                    // Throwables from b are swallowed and are logged only when the tag allows
                    // Log.ERROR.
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", th)
                    }

                }
            }

            10 -> {
                // The continuation in c is resumed with Unit on the current thread when the
                // dispatcher in b is its own; kind 11 does the same with the two fields swapped.
                with(c as CancellableContinuation<Unit>) { (b as ExecutorCoroutineDispatcher).resumeUndispatched(Unit) }
            }

            11 -> {
                with(b as CancellableContinuation<Unit>) { (c as CoroutineDispatcher).resumeUndispatched(Unit) }
            }

            // The same instance is reused. Each task's exception goes to handleCoroutineException and does not
            // stop the loop, b is replaced by the next task from source.b0(), and the loop ends
            // when b0() returns null.
            12 -> {
                var i: Int = 0
                while (true) {
                    try {
                        (b as Runnable).run()
                    } catch (e: Throwable) {
                        handleCoroutineException(EmptyCoroutineContext, e)
                    }

                    val source = c as V5.g_2
                    val next: Runnable = source.b0() ?: return
                    b = next
                    // i is never reset. Tasks 1 to 15 run with no check, and from the 16th on,
                    // isDispatchNeeded is asked after every task. If it agrees, this runnable is
                    // handed to dispatch and the loop returns.
                    if (++i < 16) {
                        continue
                    }

                    // After 16 tasks in a row, yield the thread if the dispatcher wants to.
                    val dispatcher = source.d
                    if (dispatcher.isDispatchNeeded(source)) {
                        // Passing this rather than b means the next run picks up the drain with
                        // the task already stored in b.
                        dispatcher.dispatch(source, this)
                        return
                    }
                }
            }

            13 -> {
                val state = Q3.w_2.a()
                SystemClock.uptimeMillis()
                state.d.set(true)
                (c as W3.d_2).b.b = true
                val view: View = (c as W3.d_2).a
                // b must be the same object that was registered as a draw listener on c's view, or
                // the removal has no effect.
                view.getViewTreeObserver().removeOnDrawListener(b as W3.d_2)
                (c as W3.d_2).b.a.clear()
            }

            14 -> {
                (b as ActivityRecreator.LifecycleCheckCallbacks).currentlyRecreatingToken = c
            }

            15 -> {
                (b as Application).unregisterActivityLifecycleCallbacks(c as ActivityRecreator.LifecycleCheckCallbacks)
            }

            16 -> {
                try {
                    // The three-parameter reflective method is used when it was found; otherwise
                    // the two-parameter one is invoked with the same b and c and a false flag.
                    val method: Method? = ActivityRecreator.performStopActivity3ParamsMethod
                    if (method != null) {
                        method.invoke(b, c, false, "AppCompat recreation")
                    } else {
                        ActivityRecreator.performStopActivity2ParamsMethod.invoke(b, c, false)
                    }

                } catch (e: RuntimeException) {
                    val message = e.message
                    // Only an exact RuntimeException whose message starts with "Unable to stop" is
                    // rethrown, and subclasses or other messages are swallowed without a log.
                    // Reflective failures arrive as InvocationTargetException or
                    // IllegalAccessException, which are not RuntimeExceptions, so they reach the
                    // Throwable branch and are logged.
                    if (e.javaClass == RuntimeException::class.java && message != null && message.startsWith("Unable to stop")) {
                        throw e
                    }

                } catch (th: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th)
                }
            }

            17 -> {
                Z2.y_2.e().a(b3.a_2.e, "Scheduling work " + (b as h3.o_2).a)
                (c as b3.a_2).a.e(b as h3.o_2)
            }

            18 -> {
                val processor = (c as g3.b_2).a.f
                val workSpecId = b as String
                // The running worker is read under processor.k's lock, and only its a is carried
                // out of the block.
                val workSpec: h3.o_2? = synchronized(processor.k) {
                    val runningWorker: K_2? = processor.c(workSpecId)
                    runningWorker?.a
                }
                // Nothing is tracked when no worker is running for this id, or when the worker's j
                // equals Z2.e_2.j.
                if (workSpec == null || Z2.e_2.j == workSpec.j) {
                    return
                }

                // Both maps are updated inside one lock on c.c and keyed by the same
                // f_2.r(workSpec) value, so f and g gain their entries together.
                synchronized((c as g3.b_2).c) {
                    (c as g3.b_2).f.put(f_2.r(workSpec), workSpec)
                    val scheduler = c as g3.b_2
                    val job: Job = d3.l.a(scheduler.h, workSpec, scheduler.b.b, scheduler)
                    (c as g3.b_2).g.put(f_2.r(workSpec), job)
                }
            }

            19 -> {
                try {
                    (c as Runnable).run()
                } finally {
                    // b.a() runs under b.d's monitor even when c throws, and any exception from c
                    // still propagates afterwards.
                    synchronized((b as i3.j_2).d) {
                        (b as i3.j_2).a()
                    }
                }
            }

            else -> {
                // Every kind not handled above lands here. The flag task.c picks between the
                // cancelled and completed callbacks on task.f, both of which receive b, and task.b
                // is set to 3 in either case.
                val task = c as j2.a_2
                if (task.c.get()) task.f.dispatchOnCancelled(
                    task,
                    b
                ) else task.f.dispatchOnLoadComplete(task, b)
                task.b = 3
            }

        }
    }

    public override fun toString(): String {
        when (kind) {
            0 -> {
                val name: String = TwoArgRunnable::class.java.simpleName
                // For kind 0 the result has the form TwoArgRunnable{callback}, built from the
                // class's simple name and c; every other kind uses Object's default text.
                return MoreObjects.toStringHelper(name).addValue(c as FutureCallback<*>?).toString()
            }

            else -> return super.toString()
        }
    }
}
