// Stand-in for Google Play services' TaskCompletionSource: holds the result or failure set on it.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    var result: T? = null
        private set
    var exception: Exception? = null
        private set

    fun setResult(value: T) {
        result = value
    }

    fun setException(e: Exception) {
        exception = e
    }
}
