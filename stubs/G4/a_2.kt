// Stand-in for guava's R8-renamed InternalFutureFailureAccess: the served type itself.
package G4

typealias a_2 = com.google.common.util.concurrent.internal.InternalFutureFailureAccess
