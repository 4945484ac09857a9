/*
 * Runs two precompiled query lambdas against a workspec table in an in-memory SQLite database,
 * wrapped in AndroidSQLiteConnection. The table has every column the lambdas touch. Only five
 * columns get values per row, and the rest take their defaults. The six rows differ in state and
 * last_enqueue_time, so the expected results follow from the filter, the order and the keyed
 * updates.
 */
package com.privavia.app.media3

import Z2.I_2
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.driver.AndroidSQLiteConnection
import h3.o_2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkSpecSqlTest {
    /**
     * A null path gives an in-memory database, built anew for each test instance.
     */
    private val db = SQLiteDatabase.create(null).apply {
        // These columns default to 0, and the blob columns to an empty blob, so the inserts below
        // can leave them out.
        val ints = ("initial_delay interval_duration flex_duration run_attempt_count backoff_policy backoff_delay_duration " +
            "minimum_retention_duration schedule_requested_at run_in_foreground out_of_quota_policy period_count generation " +
            "next_schedule_time_override next_schedule_time_override_generation stop_reason required_network_type " +
            "requires_charging requires_device_idle requires_battery_not_low requires_storage_not_low " +
            "trigger_content_update_delay trigger_max_content_delay").split(" ")
        val blobs = listOf("input", "output", "required_network_request", "content_uri_triggers")
        execSQL(
            "CREATE TABLE workspec (id TEXT PRIMARY KEY, state INTEGER, last_enqueue_time INTEGER, worker_class_name TEXT DEFAULT 'W', " +
                "input_merger_class_name TEXT DEFAULT 'M', trace_tag TEXT, backoff_on_system_interruptions INTEGER, " +
                (ints.map { "$it INTEGER DEFAULT 0" } + blobs.map { "$it BLOB DEFAULT x''" }).joinToString() + ")",
        )
        // id, state, last_enqueue_time, trace_tag, backoff_on_system_interruptions
        for (row in listOf(
            arrayOf<Any?>("a", 2, 100, null, null), arrayOf<Any?>("b", 3, 300, "tag", 1), arrayOf<Any?>("c", 5, 200, null, 0),
            arrayOf<Any?>("enqueued", 0, 400, null, null), arrayOf<Any?>("blocked", 4, 500, null, null), arrayOf<Any?>("old", 2, 99, null, null),
        )) {
            // The row array is bound in order to the five placeholders.
            execSQL("INSERT INTO workspec (id, state, last_enqueue_time, trace_tag, backoff_on_system_interruptions) VALUES (?, ?, ?, ?, ?)", row)
        }
    }
    private val connection = AndroidSQLiteConnection(db)

    @Test
    fun finishedWorkSinceTheBoundIsReadNewestEnqueueFirst() {
        @Suppress("UNCHECKED_CAST")
        val specs = LongArgLambda(100, 1)(connection) as List<o_2>
        assertEquals(listOf("b", "c", "a"), specs.map { it.a })
        // The stored states 3, 5 and 2 are read back as FAILED, CANCELLED and SUCCEEDED.
        assertEquals(listOf(I_2.FAILED, I_2.CANCELLED, I_2.SUCCEEDED), specs.map { it.b })
        assertEquals(listOf(300L, 200L, 100L), specs.map { it.n })
        // NULL stays null; a stored flag reads as a Boolean.
        assertEquals(listOf("tag", null, null), specs.map { it.x })
        // The stored flags 1, 0 and NULL come back as true, false and null.
        assertEquals(listOf(true, false, null), specs.map { it.y })
    }

    @Test
    fun keyedUpdatesChangeOnlyTheRowWhoseIdIsTheKey() {
        // With 2, the call returns 1 and writes 1234 into row b's schedule_requested_at. With 3,
        // it returns Unit and writes 777 into row c's last_enqueue_time. An id with no row returns
        // 0.
        assertEquals(1, KeyedLambda(1234, "b", 2)(connection))
        assertEquals(Unit, KeyedLambda(777, "c", 3)(connection))
        assertEquals(0, KeyedLambda(1, "missing", 2)(connection))
        val rows = db.rawQuery("SELECT id, schedule_requested_at, last_enqueue_time FROM workspec WHERE id IN (?, ?, ?) ORDER BY id", arrayOf("a", "b", "c"))
            .use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)} ${c.getLong(1)} ${c.getLong(2)}" else null }.toList() }
        // Row a, which was never named as a key, keeps its defaults.
        assertEquals(listOf("a 0 100", "b 1234 300", "c 0 777"), rows)
    }
}
