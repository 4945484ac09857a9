// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is not on the class
// path), with the non-public members the code uses: the started and resumed activity counters,
// whether ON_PAUSE and ON_STOP were sent, and the process's registry.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField var startedCounter = 0
    @JvmField var resumedCounter = 0
    @JvmField var pauseSent = true
    @JvmField var stopSent = true
    @JvmField val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = registry
}
