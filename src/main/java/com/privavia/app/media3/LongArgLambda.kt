/*
 * Turns a single long into a one-argument function whose meaning depends on kind. Kind 0 shifts
 * the start and end times of one ASS dialogue line by offsetMs. Kind 1 reads workspec rows from a
 * SQLite connection and uses offsetMs as a lower bound on last_enqueue_time, so there the long is
 * a timestamp rather than an offset. Any other kind passes offsetMs and a Result to a registrar
 * callback. Each branch casts the argument to the type it needs, so the caller must pair kind with
 * a String, SQLiteConnection or Result.
 */
package com.privavia.app.media3

import Z2.I_2
import androidx.sqlite.SQLiteConnection
import Z2.i_2
import h3.o_2
import io.flutter.plugins.webviewflutter.`AndroidWebkitLibraryPigeonProxyApiRegistrar$1`

/** Function object over a long argument; [kind] selects which body runs. */
class LongArgLambda(val offsetMs: Long, val kind: Int) : (Any?) -> Any? {
    /**
     * A mismatched argument fails with ClassCastException at the cast, before any work is done.
     * Every kind value other than 0 and 1 goes to the last branch.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Lines that don't match the Dialogue pattern come back unchanged. With offsetMs 1500,
        // start 0:00:01.00 and end 0:00:02.50 become 0:00:02.50 and 0:00:04.00, and shifted times
        // below zero are clamped to 0:00:00.00.
        0 -> SubtitleShift.shiftAssLine(offsetMs, p1 as String)
        1 -> {
            val connection = p1 as SQLiteConnection
            // Selects rows enqueued at or after offsetMs whose state is 2, 3 or 5, newest first.
            // The bound is the only parameter and sits at index 1.
            val stmt = connection.prepare("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
            // The finally block closes the statement whether the loop completes or a read or
            // conversion throws.
            try {
                stmt.bindLong(1, offsetMs)
                // Each of these values is computed once, from the statement and a column name,
                // before the first step, and is then reused for every row.
                val _columnIndexOfId = G5.a_2.s(stmt, "id")
                val _columnIndexOfState = G5.a_2.s(stmt, "state")
                val _columnIndexOfWorkerClassName = G5.a_2.s(stmt, "worker_class_name")
                val _columnIndexOfInputMergerClassName = G5.a_2.s(stmt, "input_merger_class_name")
                val _columnIndexOfInput = G5.a_2.s(stmt, "input")
                val _columnIndexOfOutput = G5.a_2.s(stmt, "output")
                val _columnIndexOfInitialDelay = G5.a_2.s(stmt, "initial_delay")
                val _columnIndexOfIntervalDuration = G5.a_2.s(stmt, "interval_duration")
                val _columnIndexOfFlexDuration = G5.a_2.s(stmt, "flex_duration")
                val _columnIndexOfRunAttemptCount = G5.a_2.s(stmt, "run_attempt_count")
                val _columnIndexOfBackoffPolicy = G5.a_2.s(stmt, "backoff_policy")
                val _columnIndexOfBackoffDelayDuration = G5.a_2.s(stmt, "backoff_delay_duration")
                val _columnIndexOfLastEnqueueTime = G5.a_2.s(stmt, "last_enqueue_time")
                val _columnIndexOfMinimumRetentionDuration = G5.a_2.s(stmt, "minimum_retention_duration")
                val _columnIndexOfScheduleRequestedAt = G5.a_2.s(stmt, "schedule_requested_at")
                val _columnIndexOfRunInForeground = G5.a_2.s(stmt, "run_in_foreground")
                val _columnIndexOfOutOfQuotaPolicy = G5.a_2.s(stmt, "out_of_quota_policy")
                val _columnIndexOfPeriodCount = G5.a_2.s(stmt, "period_count")
                val _columnIndexOfGeneration = G5.a_2.s(stmt, "generation")
                val _columnIndexOfNextScheduleTimeOverride = G5.a_2.s(stmt, "next_schedule_time_override")
                val _columnIndexOfNextScheduleTimeOverrideGeneration = G5.a_2.s(stmt, "next_schedule_time_override_generation")
                val _columnIndexOfStopReason = G5.a_2.s(stmt, "stop_reason")
                val _columnIndexOfTraceTag = G5.a_2.s(stmt, "trace_tag")
                val _columnIndexOfBackoffOnSystemInterruptions = G5.a_2.s(stmt, "backoff_on_system_interruptions")
                val _columnIndexOfRequiredNetworkType = G5.a_2.s(stmt, "required_network_type")
                val _columnIndexOfRequiredNetworkRequest = G5.a_2.s(stmt, "required_network_request")
                val _columnIndexOfRequiresCharging = G5.a_2.s(stmt, "requires_charging")
                val _columnIndexOfRequiresDeviceIdle = G5.a_2.s(stmt, "requires_device_idle")
                val _columnIndexOfRequiresBatteryNotLow = G5.a_2.s(stmt, "requires_battery_not_low")
                val _columnIndexOfRequiresStorageNotLow = G5.a_2.s(stmt, "requires_storage_not_low")
                val _columnIndexOfTriggerContentUpdateDelay = G5.a_2.s(stmt, "trigger_content_update_delay")
                val _columnIndexOfTriggerMaxContentDelay = G5.a_2.s(stmt, "trigger_max_content_delay")
                val _columnIndexOfContentUriTriggers = G5.a_2.s(stmt, "content_uri_triggers")
                // The list stays empty when no row matches, so the branch returns an empty list
                // rather than null.
                val _tmpList = ArrayList<o_2>()
                // Each true step yields one row, and the loop ends when step returns false after
                // the last row.
                while (stmt.step()) {
                    val _tmpId: String = stmt.getText(_columnIndexOfId)
                    // Integer columns are read as Long and narrowed with toInt, which keeps only
                    // the low 32 bits, before being passed on.
                    val _tmpState: I_2 = w6.b_2.N(stmt.getLong(_columnIndexOfState).toInt())
                    val _tmpWorkerClassName: String = stmt.getText(_columnIndexOfWorkerClassName)
                    val _tmpInputMergerClassName: String = stmt.getText(_columnIndexOfInputMergerClassName)
                    val _tmpInput: i_2 = w6.b_2.v(stmt.getBlob(_columnIndexOfInput))
                    val _tmpOutput: i_2 = w6.b_2.v(stmt.getBlob(_columnIndexOfOutput))
                    val _tmpInitialDelay: Long = stmt.getLong(_columnIndexOfInitialDelay)
                    val _tmpIntervalDuration: Long = stmt.getLong(_columnIndexOfIntervalDuration)
                    val _tmpFlexDuration: Long = stmt.getLong(_columnIndexOfFlexDuration)
                    val _tmpRunAttemptCount: Int = stmt.getLong(_columnIndexOfRunAttemptCount).toInt()
                    val _tmpBackoffPolicy: Z2.a_2 = w6.b_2.K(stmt.getLong(_columnIndexOfBackoffPolicy).toInt())
                    val _tmpBackoffDelayDuration: Long = stmt.getLong(_columnIndexOfBackoffDelayDuration)
                    val _tmpLastEnqueueTime: Long = stmt.getLong(_columnIndexOfLastEnqueueTime)
                    val _tmpMinimumRetentionDuration: Long = stmt.getLong(_columnIndexOfMinimumRetentionDuration)
                    val _tmpScheduleRequestedAt: Long = stmt.getLong(_columnIndexOfScheduleRequestedAt)
                    // Flags are stored as integers: 0 reads as false and any other value, such as
                    // 1 or 2, reads as true.
                    val _tmpRunInForeground: Boolean = stmt.getLong(_columnIndexOfRunInForeground).toInt() != 0
                    val _tmpOutOfQuotaPolicy: Z2.G_2 = w6.b_2.M(stmt.getLong(_columnIndexOfOutOfQuotaPolicy).toInt())
                    val _tmpPeriodCount: Int = stmt.getLong(_columnIndexOfPeriodCount).toInt()
                    val _tmpGeneration: Int = stmt.getLong(_columnIndexOfGeneration).toInt()
                    val _tmpNextScheduleTimeOverride: Long = stmt.getLong(_columnIndexOfNextScheduleTimeOverride)
                    val _tmpNextScheduleTimeOverrideGeneration: Int = stmt.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration).toInt()
                    val _tmpStopReason: Int = stmt.getLong(_columnIndexOfStopReason).toInt()
                    // Only trace_tag and backoff_on_system_interruptions are checked for NULL, and
                    // a NULL in either becomes a Kotlin null instead of being read through a
                    // getter.
                    val _tmpTraceTag: String? = if (stmt.isNull(_columnIndexOfTraceTag)) {
                        null
                    } else {
                        stmt.getText(_columnIndexOfTraceTag)
                    }
                    // The result has three states: NULL gives null, 0 gives false and any other
                    // integer gives true.
                    val _tmpBackoffOnSystemInterruptions: Boolean? = if (stmt.isNull(_columnIndexOfBackoffOnSystemInterruptions)) {
                        null
                    } else {
                        stmt.getLong(_columnIndexOfBackoffOnSystemInterruptions).toInt() != 0
                    }
                    val _tmpRequiredNetworkType: Z2.z_2 = w6.b_2.L(stmt.getLong(_columnIndexOfRequiredNetworkType).toInt())
                    val _tmpRequiredNetworkRequest = w6.b_2.a0(stmt.getBlob(_columnIndexOfRequiredNetworkRequest))
                    val _tmpRequiresCharging: Boolean = stmt.getLong(_columnIndexOfRequiresCharging).toInt() != 0
                    val _tmpRequiresDeviceIdle: Boolean = stmt.getLong(_columnIndexOfRequiresDeviceIdle).toInt() != 0
                    val _tmpRequiresBatteryNotLow: Boolean = stmt.getLong(_columnIndexOfRequiresBatteryNotLow).toInt() != 0
                    val _tmpRequiresStorageNotLow: Boolean = stmt.getLong(_columnIndexOfRequiresStorageNotLow).toInt() != 0
                    val _tmpTriggerContentUpdateDelay: Long = stmt.getLong(_columnIndexOfTriggerContentUpdateDelay)
                    val _tmpTriggerMaxContentDelay: Long = stmt.getLong(_columnIndexOfTriggerMaxContentDelay)
                    val _tmpContentUriTriggers = w6.b_2.k(stmt.getBlob(_columnIndexOfContentUriTriggers))
                    // The constraint columns are gathered into one value whose constructor takes
                    // the network request first and the network type second, the reverse of the
                    // order they were read in. The arguments are positional, so reordering them
                    // would swap fields.
                    val _tmpConstraints: Z2.e_2 = Z2.e_2(
                        _tmpRequiredNetworkRequest,
                        _tmpRequiredNetworkType,
                        _tmpRequiresCharging,
                        _tmpRequiresDeviceIdle,
                        _tmpRequiresBatteryNotLow,
                        _tmpRequiresStorageNotLow,
                        _tmpTriggerContentUpdateDelay,
                        _tmpTriggerMaxContentDelay,
                        _tmpContentUriTriggers,
                    )
                    // One object is built per row from positional arguments. Unlike the column
                    // order, the constraints go after flex duration and before the run attempt
                    // count.
                    _tmpList.add(
                        o_2(
                            _tmpId,
                            _tmpState,
                            _tmpWorkerClassName,
                            _tmpInputMergerClassName,
                            _tmpInput,
                            _tmpOutput,
                            _tmpInitialDelay,
                            _tmpIntervalDuration,
                            _tmpFlexDuration,
                            _tmpConstraints,
                            _tmpRunAttemptCount,
                            _tmpBackoffPolicy,
                            _tmpBackoffDelayDuration,
                            _tmpLastEnqueueTime,
                            _tmpMinimumRetentionDuration,
                            _tmpScheduleRequestedAt,
                            _tmpRunInForeground,
                            _tmpOutOfQuotaPolicy,
                            _tmpPeriodCount,
                            _tmpGeneration,
                            _tmpNextScheduleTimeOverride,
                            _tmpNextScheduleTimeOverrideGeneration,
                            _tmpStopReason,
                            _tmpTraceTag,
                            _tmpBackoffOnSystemInterruptions,
                        )
                    )
                }
                // The list is the value of the try block and so of this branch, and the finally
                // block still runs before it is returned.
                _tmpList
            } finally {
                stmt.close()
            }
        }
        else -> `AndroidWebkitLibraryPigeonProxyApiRegistrar$1`.a(offsetMs, p1 as Result<Any?>)
    }
}
