// Stand-in for datatransport's R8-renamed SynchronizationException: the guard's lock was not had in time.
package v4

class a_2(message: String) : RuntimeException(message)
