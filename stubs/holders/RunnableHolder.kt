// Stand-in for a bundled library's slot holding the task still to run.
package holders

class RunnableHolder(@JvmField var task: Runnable?)
