// The host's file-system statistics for Robolectric's StatFs: as on a device, a path that does not
// exist is refused, and an existing one reports the space that this machine really has free there.
package example

import android.os.StatFs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

@Implements(StatFs::class)
class HostStatFs {
    private lateinit var file: File

    @Implementation
    fun __constructor__(path: String) {
        file = File(path)
        require(file.exists()) { "Invalid path: $path" }
    }

    @Implementation
    fun getAvailableBytes(): Long = file.usableSpace
}
