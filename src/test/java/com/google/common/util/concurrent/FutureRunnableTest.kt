/*
 * Runs on Robolectric and records, in order, every value that the FutureCallback or a thread's
 * uncaught-exception handler receives in one list, which each test then asserts on. The first test
 * passes four already-finished futures to TwoArgRunnable with kind 0 and expects their outcomes
 * reported one by one. The second captures the one Runnable the dispatcher hands its executor and
 * runs it. It expects a throwing task not to stop the tasks queued after it.
 */
package com.google.common.util.concurrent

import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FutureRunnableTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private val reported = mutableListOf<Any?>()
    private val callback = object : FutureCallback<Any?> {
        override fun onSuccess(result: Any?) {
            reported += result
        }

        override fun onFailure(t: Throwable) {
            reported += t
        }
    }

    @Test
    fun kind0ReportsSuccessFailureAndTheCauseOfAnExecutionException() {
        val failure = IllegalStateException("failed")
        val cause = IllegalArgumentException("thrown by the task")
        // run() finishes the task at once, so its future fails with an ExecutionException around
        // cause. The test expects cause itself to be reported, not the wrapper.
        val task = ListenableFutureTask.create<Any> { throw cause }.apply { run() }
        val cancelled = SettableFuture.create<Any>().apply { cancel(false) }
        for (future in listOf(Futures.immediateFuture("done"), Futures.immediateFailedFuture<Any>(failure), task, cancelled)) {
            TwoArgRunnable(future, callback, 0).run()
        }
        assertEquals(listOf("done", failure, cause), reported.take(3))
        // Only the type of the reported exception is checked for the cancelled future.
        assertTrue(reported[3] is CancellationException)
    }

    @Test
    fun kind12KeepsRunningTasksAfterOneThrows() {
        val workers = mutableListOf<Runnable>()
        // The executor only stores what it is given, so nothing runs until the test runs it.
        // single() fails unless the three dispatches handed over exactly one Runnable.
        val dispatcher = V5.g_2(Executor { workers += it }.asCoroutineDispatcher())
        val failure = IllegalStateException("task 1")
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The worker runs on this thread, so the failure is expected at this handler; finally puts
        // the old handler back even if an assertion throws.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> reported += e }
        try {
            dispatcher.dispatch(EmptyCoroutineContext, Runnable { throw failure })
            dispatcher.dispatch(EmptyCoroutineContext, Runnable { reported += 2 })
            dispatcher.dispatch(EmptyCoroutineContext, Runnable { reported += 3 })
            workers.single().run()
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        assertSame(failure, reported[0])
        assertEquals(listOf(2, 3), reported.drop(1))
    }
}
