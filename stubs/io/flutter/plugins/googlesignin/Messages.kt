// Stand-in for the google_sign_in Flutter plugin's message classes.
package io.flutter.plugins.googlesignin

class Messages {
    interface Result<T> {
        fun success(result: T)

        fun error(error: Throwable)
    }
}
