/*
 * Robolectric tests of RunnableTask on two targets. For a TextInputHost, dispatch queues commands,
 * installs the task as pendingDispatch and runs it; afterwards both must be empty, and the shadow
 * InputMethodManager reports whether the soft keyboard is visible. For an OrderedQueue, tasks run
 * from the head of pending until one sets a blocker or throws.
 */
package app.dispatch

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import ordering.OrderedQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import queueing.QueuedTask
import textinput.InputCommand
import textinput.InputCommand.HideKeyboard
import textinput.InputCommand.ShowKeyboard
import textinput.InputCommand.StartInput
import textinput.InputCommand.StopInput
import textinput.TextInputHost

@RunWith(RobolectricTestRunner::class)
class RunnableTaskTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val editor = EditText(activity)
    private val view = View(activity).apply { isFocusableInTouchMode = true }
    private val host = TextInputHost(view)
    private val keyboard = shadowOf(activity.getSystemService(InputMethodManager::class.java))

    /**
     * Both views join the activity's content so that they can take focus and findFocus can see
     * them.
     */
    init {
        activity.setContentView(LinearLayout(activity).apply { addView(editor); addView(view) })
    }

    /** Queues [commands], runs the dispatch and tells whether the keyboard is shown afterwards. */
    private fun dispatch(vararg commands: InputCommand): Boolean {
        commands.forEach(host.commands::add)
        host.pendingDispatch = RunnableTask(host, 8)
        host.pendingDispatch!!.run()
        assertNull(host.pendingDispatch)
        assertEquals(0, host.commands.size)
        return keyboard.isSoftInputVisible
    }

    @Test
    fun textInputBatchFollowsTheLastStartOrStopAndTheShowOrHideAfterIt() {
        assertTrue(view.requestFocus())
        assertEquals(true, dispatch(StartInput))
        assertEquals(false, dispatch(StartInput, HideKeyboard))
        assertEquals(true, dispatch(HideKeyboard, ShowKeyboard))
        // ShowKeyboard comes after StopInput here, yet the keyboard ends hidden, while a
        // ShowKeyboard with no start or stop in its batch shows it.
        assertEquals(false, dispatch(StopInput, ShowKeyboard))
        assertEquals(true, dispatch(StopInput, StartInput))
        assertEquals(false, dispatch(StopInput))
    }

    @Test
    fun textInputBatchIsDroppedWhileAnotherEditorHasTheFocus() {
        view.requestFocus()
        dispatch(ShowKeyboard)
        // With the EditText focused, the HideKeyboard and StopInput batch is dropped, so the
        // keyboard shown before stays visible.
        assertTrue(editor.requestFocus())
        assertEquals(true, dispatch(HideKeyboard, StopInput))
        // With no editor focused the batch is applied even though the view is not focused.
        view.isFocusable = false
        (editor.parent as ViewGroup).removeView(editor)
        assertNull(view.rootView.findFocus())
        // This time the hide is applied, so the keyboard that stayed visible is now hidden.
        assertEquals(false, dispatch(HideKeyboard))
    }

    @Test
    fun orderedQueueRunsUntilABlockerAppearsAndKeepsAThrowingTaskAtTheHead() {
        val queue = OrderedQueue()
        val ran = mutableListOf<Int>()
        val failing = QueuedTask { ran += 9; error("task failed") }
        queue.pending.addAll(listOf(
            QueuedTask { ran += 1 },
            QueuedTask { ran += 2; queue.blocker = "waiting" },
            failing,
            QueuedTask { ran += 4 },
        ))
        // The second task sets the blocker, so the run stops right after it: 1 and 2 ran, and the
        // failing task and the last one remain.
        RunnableTask(queue, 17).run()
        assertEquals(listOf(1, 2), ran)
        assertEquals(2, queue.pending.size)
        // Nothing runs while the blocker stays.
        RunnableTask(queue, 17).run()
        assertEquals(listOf(1, 2), ran)
        queue.blocker = null
        // With the blocker cleared, the failing task's exception escapes run, yet that task stays
        // at the head and both tasks remain, so the last task never ran.
        assertThrows(IllegalStateException::class.java) { RunnableTask(queue, 17).run() }
        assertEquals(failing, queue.pending[0])
        assertEquals(2, queue.pending.size)
        assertEquals(listOf(1, 2, 9), ran)
    }
}
