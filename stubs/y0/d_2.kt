// Stand-in for an R8-renamed helper class of bundled libraries (Room's connection helper, a text
// unit packer); each member does its work over the served types.
package y0

object d_2 {
    /** The number of rows that the connection's last statement changed (SQLite's changes()). */
    @JvmStatic
    fun K(connection: androidx.sqlite.SQLiteConnection): Int = connection.prepare("SELECT changes()").use { it.step(); it.getLong(0).toInt() }

    /** Packs a Float [value] (low 32 bits) with a unit [type] (high bits) into a text unit. */
    @JvmStatic
    fun S(value: Float, type: Long): Long = type or (value.toRawBits().toLong() and 0xFFFFFFFFL)
}
