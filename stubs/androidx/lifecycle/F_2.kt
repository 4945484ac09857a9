// Stand-in for the R8-renamed MutableLiveData that WorkManager posts operation states to: the served type.
package androidx.lifecycle

typealias F_2 = MutableLiveData<Any?>
