// Stand-in for an R8-renamed helper class (a.a_2) of bundled libraries; each member hands on to the
// served library call that does its work.
package a

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import b6.f_2
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

object a_2 {
    /** Starts [intent]'s service in the foreground where the Android version needs it (androidx.core). */
    @JvmStatic
    fun b0(context: Context, intent: Intent) = ContextCompat.startForegroundService(context, intent)

    /** A descriptor for a value of primitive [kind] named [serialName] (kotlinx.serialization). */
    @JvmStatic
    fun f(serialName: String, kind: PrimitiveKind) = PrimitiveSerialDescriptor(serialName, kind)

    /** A descriptor of [kind] named [serialName] with no elements (kotlinx.serialization). */
    @JvmStatic
    @OptIn(InternalSerializationApi::class, SealedSerializationApi::class)
    fun r(serialName: String, kind: SerialKind, typeParameters: Array<f_2>): f_2 =
        object : f_2, SerialDescriptor by buildSerialDescriptor(serialName, kind, *typeParameters) {}
}
