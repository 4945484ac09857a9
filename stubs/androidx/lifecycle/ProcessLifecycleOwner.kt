// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is not on the class
// path), with the non-public members the code uses: a and b count the started and resumed
// activities, c and d record that ON_PAUSE and ON_STOP were sent, f is the process's registry.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = true
    @JvmField var d = true
    @JvmField val f = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = f
}
