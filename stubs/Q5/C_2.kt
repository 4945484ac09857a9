// Stand-in for kotlinx.coroutines' R8-renamed exception-handler helpers; hands on to the served call.
package Q5

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

object C_2 {
    /** Reports [exception] to [context]'s exception handler, else to the thread's uncaught-exception handler. */
    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    fun t(exception: Throwable, context: CoroutineContext) = handleCoroutineException(context, exception)
}
