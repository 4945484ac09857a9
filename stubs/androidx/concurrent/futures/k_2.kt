// Stand-in for the R8-renamed CallbackToFutureAdapter.Completer: the served type itself.
package androidx.concurrent.futures

typealias k_2 = CallbackToFutureAdapter.Completer<Any?>
