// Stand-in for datatransport's R8-renamed EventStore: the events waiting to be sent.
package u4

interface d_2 {
    /** Drops the events too old to be sent and returns how many were dropped. */
    fun cleanUp(): Int
}
