// Stand-in for an entry of a bundled library's ordered task queue.
package queueing

class QueuedTask(@JvmField val runnable: Runnable)
