// Stand-in for the Android TV home screen's program provider (authority TvContract.AUTHORITY), a
// host program: keeps the Watch Next rows in an in-memory SQLite table so that the app can insert,
// query, update and delete them through the real ContentResolver. [register] installs it in the
// host (Robolectric) by its own setupContentProvider.
package android.media.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.tv.TvContract.WatchNextPrograms
import android.net.Uri

class WatchNextProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE $TABLE (${WatchNextPrograms._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                listOf(
                    WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
                    WatchNextPrograms.COLUMN_TYPE, WatchNextPrograms.COLUMN_TITLE,
                    WatchNextPrograms.COLUMN_EPISODE_TITLE, WatchNextPrograms.COLUMN_POSTER_ART_URI,
                    WatchNextPrograms.COLUMN_INTENT_URI, WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
                    WatchNextPrograms.COLUMN_DURATION_MILLIS, WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS,
                ).joinToString(", ") + ")"
        )
        return true
    }

    /** The selection for [uri]: the whole table, or one row for a row URI. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        require(uri.pathSegments.firstOrNull() == TABLE) { "Unknown URI $uri" }
        val id = uri.pathSegments.getOrNull(1) ?: return selection to args
        val row = "${WatchNextPrograms._ID}=?"
        return (if (selection == null) row else "($selection) AND $row") to ((args ?: emptyArray()) + id)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val (s, a) = where(uri, selection, args)
        return db.query(TABLE, projection, s, a, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        where(uri, null, null)
        return ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, db.insertOrThrow(TABLE, null, values))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val (s, a) = where(uri, selection, args)
        return db.update(TABLE, values, s, a)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val (s, a) = where(uri, selection, args)
        return db.delete(TABLE, s, a)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        private const val TABLE = "watch_next_program"

        /** Installs a fresh provider for TvContract.AUTHORITY in the Robolectric host. */
        @JvmStatic
        fun register(): WatchNextProviderStandIn =
            Class.forName("org.robolectric.Robolectric")
                .getMethod("setupContentProvider", Class::class.java, String::class.java)
                .invoke(null, WatchNextProviderStandIn::class.java, TvContract.AUTHORITY) as WatchNextProviderStandIn
    }
}
