// Stand-in for datatransport's R8-renamed TransportContext: the backend that events are sent to.
package n4

class j_2(@JvmField val backendName: String)
