// The R8-renamed name of ActivityRecreator's lifecycle callbacks (see ActivityRecreator).
package androidx.core.app

typealias b_2 = ActivityRecreator.LifecycleCheckCallbacks
