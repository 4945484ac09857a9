package app.bridge

import android.content.Context

// Hands the ids of the tasks from the source, together with the context, to the uploader.
suspend fun uploadTaskIds(context: Context, tasks: TaskSource): Any? {
    val uploader = Uploads.uploader
    // Only pending tasks are sent, in the source's order. An empty result is still handed to the
    // uploader.
    val taskIds = tasks.pending().map { it.id }
    return uploader.upload(context, taskIds)
}
