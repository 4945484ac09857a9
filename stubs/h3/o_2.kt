// Stand-in for WorkManager's R8-renamed WorkSpec: one workspec row, fields in the constructor's order
// (a is the id, b the state, j the constraints, n last_enqueue_time).
package h3

import Z2.G_2
import Z2.I_2
import Z2.e_2
import Z2.i_2

class o_2(
    @JvmField val a: String,
    @JvmField val b: I_2,
    @JvmField val c: String,
    @JvmField val d: String,
    @JvmField val e: i_2,
    @JvmField val f: i_2,
    @JvmField val g: Long,
    @JvmField val h: Long,
    @JvmField val i: Long,
    @JvmField val j: e_2,
    @JvmField val k: Int,
    @JvmField val l: Z2.a_2,
    @JvmField val m: Long,
    @JvmField val n: Long,
    @JvmField val o: Long,
    @JvmField val p: Long,
    @JvmField val q: Boolean,
    @JvmField val r: G_2,
    @JvmField val s: Int,
    @JvmField val t: Int,
    @JvmField val u: Long,
    @JvmField val v: Int,
    @JvmField val w: Int,
    @JvmField val x: String?,
    @JvmField val y: Boolean?,
)
