/*
 * Provides shared single-argument functions whose behaviour is picked by kind: the constants Unit,
 * true and false, a lookup of Android resources from a local scope, and a pass-through to
 * ValueMapper.
 */
package app.dispatch

import android.content.Context
import kotlin.jvm.internal.Lambda
import state.LocalReader
import state.LocalScope

class ContextLambda(arity: Int, @JvmField val kind: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    companion object {
        @JvmField val unitConfig = ContextLambda(1, 0)

        @JvmField val trueCheck = ContextLambda(1, 1)

        @JvmField val falseCheck = ContextLambda(1, 2)

        @JvmField val resourcesOf = ContextLambda(1, 3)

        @JvmField val delegate = ContextLambda(1, 4)

        @JvmField val unitNoop = ContextLambda(1, 5)
    }

    /**
     * Kind 0, kind 5 and any other unlisted kind all return Unit.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> Unit
        1 -> true
        2 -> false
        // Configuration is read and its value dropped, then resources come from the scope's
        // context; the scope must hold a Context or the cast fails.
        3 -> {
            val scope = p1 as LocalScope
            LocalReader.read(scope, LocalKeys.configuration)
            (LocalReader.read(scope, LocalKeys.context) as Context).resources
        }
        4 -> ValueMapper.map(p1)
        else -> Unit
    }
}
