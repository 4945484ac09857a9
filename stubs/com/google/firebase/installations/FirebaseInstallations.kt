// Stand-in for Firebase Installations (a cloud sign-in service, not rebuilt): d is the background
// registration, which here gives the installation its random id, once.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallations {
    @Volatile @JvmField var id: String? = null

    companion object {
        @JvmStatic
        fun d(installations: FirebaseInstallations) {
            synchronized(installations) {
                if (installations.id == null) installations.id = UUID.randomUUID().toString()
            }
        }
    }
}
