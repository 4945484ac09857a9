package app.bridge

import android.content.Context
import kotlinx.serialization.Serializable

/** A task as the Dart side knows it; [CallbackRunnable] kind 0 sends it as JSON. */
@Serializable
data class TaskRecord(val id: String)

/** Arguments sent in place of a [TaskRecord] when a call concerns no single task. */
@Serializable
class Payload

/** The tasks that [uploadTaskIds] reads, in their order. */
class TaskSource(private val tasks: List<TaskRecord>) {
    fun pending(): List<TaskRecord> = tasks
}

/** Holds the uploader that [uploadTaskIds] hands task ids to. */
object Uploads {
    var uploader = Uploader()
}

/** Keeps the ids of the last upload in the app's preferences and returns them. */
class Uploader {
    fun upload(context: Context, ids: List<String>): List<String> {
        context.getSharedPreferences("uploads", Context.MODE_PRIVATE).edit()
            .putString("task_ids", ids.joinToString(",")).apply()
        return ids
    }
}
