// Stand-in for the google_sign_in Flutter plugin. Sign-in is not rebuilt: an access token that
// needs the user's consent is reported to the caller as the error it is.
package io.flutter.plugins.googlesignin

import com.google.android.gms.auth.UserRecoverableAuthException

class GoogleSignInPlugin {
    class Delegate {
        companion object {
            /** Answers a token request for [email] that needs the user's consent with that error. */
            @JvmStatic
            fun m(delegate: Delegate, interactive: Boolean?, result: Messages.Result<*>, e: UserRecoverableAuthException, email: String) {
                result.error(e)
            }
        }
    }
}
