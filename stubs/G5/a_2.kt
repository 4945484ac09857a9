// Stand-in for Room's R8-renamed statement helper: the index of a named result column.
package G5

import androidx.sqlite.SQLiteStatement

object a_2 {
    /** The index of [name] in the statement's result columns; a missing column throws. */
    @JvmStatic
    fun s(stmt: SQLiteStatement, name: String): Int {
        val index = (0 until stmt.getColumnCount()).firstOrNull { stmt.getColumnName(it) == name }
        return index ?: throw IllegalArgumentException("Column '$name' does not exist. Available columns: ${stmt.getColumnNames()}")
    }
}
