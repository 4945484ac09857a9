// Stand-in for the firebase_core Flutter plugin's options message (no Firebase project here).
package io.flutter.plugins.firebase.core

class CoreFirebaseOptions
