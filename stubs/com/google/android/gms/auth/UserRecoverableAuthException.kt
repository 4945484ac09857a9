// Stand-in for Google sign-in's UserRecoverableAuthException (the user must act to grant access).
package com.google.android.gms.auth

class UserRecoverableAuthException(message: String?) : Exception(message)
