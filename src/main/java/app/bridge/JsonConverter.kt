/*
 * Acts as one function object whose behaviour is fixed by kind. Some kinds map enum values to and
 * from ordinals, some test a character, some unpack a positional list into constructed objects,
 * and one fills a serial descriptor. Each branch casts p1 to the type it expects, so a mismatched
 * input throws. Any kind not listed falls to the else branch.
 */
package app.bridge

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlin.coroutines.CoroutineContext

// Runs one of several small conversion functions, selected by kind.
class JsonConverter(val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        25 -> V0.H_2(p1 as Int)
        3 -> (p1 as StateHolder).state.retries
        13 -> {
            val c = p1 as Char
            // This is a case-insensitive match on T; every other character gives false.
            c == 'T' || c == 't'
        }
        16 -> {
            val c = p1 as Char
            // Only the ASCII digits pass, so other Unicode digits give false.
            c in '0'..'9'
        }
        9 -> (p1 as Sequence<*>).iterator()
        // This reverses kind 7, so a Mode survives the round trip. An int that matches no ordinal,
        // such as -1, throws.
        8 -> Mode.entries.firstOrNull { it.ordinal == (p1 as Int) } ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
        7 -> (p1 as Mode).ordinal
        27 -> {
            p1 as List<Any?>
            // Both elements must be non-null Ints, or !! throws.
            val packedRange = R0.F_2.b((p1[0] as Int?)!!, (p1[1] as Int?)!!)
            R0.N_2(packedRange)
        }
        0 -> (p1 as Level).ordinal
        21 -> {
            p1 as List<Any?>
            val item = p1[1]
            // Both false and null mean no list; any other value is converted and cast to a List.
            val list = if (item == false || item == null) null else R0.E_2.a.c(item) as List<Any?>
            val text = p1[0] as String?
            R0.g_2(list, text!!)
        }
        // This reverses kind 0 in the same way as kind 8.
        1 -> Level.entries.firstOrNull { it.ordinal == (p1 as Int) } ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
        24 -> {
            p1 as List<Any?>
            // A null element reaches !! and throws.
            val firstLine = p1[0]?.let { R0.E_2.q.b(it) as f1.o_2 }!!
            val restLine = p1[1]?.let { R0.E_2.q.b(it) as f1.o_2 }!!
            d1.q_2(firstLine.a, restLine.a)
        }
        23 -> {
            p1 as List<Any?>
            // Taking Number lets Int or Double elements work; for example, 3 becomes 3.0f.
            d1.p_2((p1[0] as Number).toFloat(), (p1[1] as Number).toFloat())
        }
        6 -> Priority.entries.firstOrNull { it.ordinal == (p1 as Int) } ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
        2 -> (p1 as StateHolder).state.timeout
        22 -> d1.l(p1 as Int)
        // A non-dispatcher element gives null instead of throwing.
        17 -> (p1 as CoroutineContext.Element) as? CoroutineDispatcher
        4 -> {
            val builder = p1 as ClassSerialDescriptorBuilder
            // The declaration order fixes the indices: type is 0, httpResponseCode is 1 and
            // description is 2.
            builder.element("type", String.serializer().descriptor, isOptional = false)
            builder.element("httpResponseCode", Int.serializer().descriptor, isOptional = false)
            builder.element("description", String.serializer().descriptor, isOptional = false)
            Unit
        }
        12 -> (p1 as Char) == '-'
        18 -> (p1 as R0.b_2) !is R0.v_2
        20 -> {
            p1 as List<Any?>
            val restore = R0.E_2.h.c
            // In each of the four slots, false or null leaves that style null.
            val style = p1[0].let { if (it == false || it == null) null else restore(it) as R0.G_2 }
            val focusedStyle = p1[1].let { if (it == false || it == null) null else restore(it) as R0.G_2 }
            val hoveredStyle = p1[2].let { if (it == false || it == null) null else restore(it) as R0.G_2 }
            val pressedStyle = p1[3].let { if (it == false || it == null) null else restore(it) as R0.G_2 }
            R0.M_2(style, focusedStyle, hoveredStyle, pressedStyle)
        }
        19 -> {
            // For example, b = 2 and c = 5 produce "[2, 5)".
            val range = p1 as R0.s_2
            "[${range.b}, ${range.c})"
        }
        26 -> d1.a_2(p1 as Float)
        15 -> (p1 as Char) == ':'
        11 -> (p1 as Char) == '-'
        14 -> (p1 as Char) == ':'
        10 -> p1 == null
        28 -> {
            p1 as List<*>
            // false selects a fixed value instead of converting an Int. A null element throws.
            val color = p1[0]?.let { o -> if (o == false) o0.u_2(o0.u_2.m) else o0.u_2(o0.S_2.c(o as Int)) }!!
            val offset = p1[1]?.let { R0.E_2.r.b(it) as n0.b_2 }!!
            // Unlike kind 23, this needs an actual Float; an Int or a Double throws
            // ClassCastException.
            val blurRadius = (p1[2] as Float?)!!
            o0.V_2(color.a, blurRadius, offset.a)
        }
        5 -> (p1 as Priority).ordinal
        else -> {
            // false is handled apart; any other input must be a list of a non-null Float and a
            // non-null f1.p_2.
            if (p1 == false) {
                f1.o_2(f1.o_2.c)
            } else {
                p1 as List<*>
                val value = (p1[0] as Float?)!!
                f1.o_2(y0.d_2.S(value, (p1[1] as f1.p_2?)!!.a))
            }
        }
    }
}
