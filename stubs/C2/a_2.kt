// R8-renamed name of androidx.sqlite's SQLiteConnection (Room's connection); the served type is used,
// over android.database.sqlite through androidx.sqlite.driver.AndroidSQLiteConnection.
package C2

typealias a_2 = androidx.sqlite.SQLiteConnection
