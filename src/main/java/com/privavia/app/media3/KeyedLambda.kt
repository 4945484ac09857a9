/*
 * Pairs a long and a string into a one-argument function chosen by kind. Kinds 0 and 1 shift
 * subtitle cue timestamps, using timeMs as the offset and key as the file extension. Kind 2 and
 * every other kind write timeMs into one column of the workspec row whose id equals key.
 */
package com.privavia.app.media3

import androidx.sqlite.SQLiteConnection

/** Function object over a long and a string argument; [kind] selects which body runs. */
class KeyedLambda(val timeMs: Long, val key: String, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> SubtitleShift.shiftCueLine(timeMs, key, p1 as String)
        1 -> SubtitleShift.shiftCueMatch(timeMs, key, p1 as MatchResult)
        2 -> {
            val connection = p1 as SQLiteConnection
            val stmt = connection.prepare("UPDATE workspec SET schedule_requested_at=? WHERE id=?")
            try {
                stmt.bindLong(1, timeMs)
                stmt.bindText(2, key)
                stmt.step()
                y0.d_2.K(connection)
            } finally {
                stmt.close()
            }
        }
        else -> {
            val connection = p1 as SQLiteConnection
            val stmt = connection.prepare("UPDATE workspec SET last_enqueue_time=? WHERE id=?")
            try {
                stmt.bindLong(1, timeMs)
                stmt.bindText(2, key)
                stmt.step()
            } finally {
                stmt.close()
            }
            // This branch returns Unit explicitly so it still has a value, while kind 2 yields the
            // result of the call that follows step.
            Unit
        }
    }
}
