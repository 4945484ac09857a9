// Stand-in for a bundled library's scheduled task: execute runs its action on the calling thread.
package tasks

class ScheduledTask(private val action: Runnable) {
    companion object {
        @JvmStatic
        fun execute(task: ScheduledTask) = task.action.run()
    }
}
