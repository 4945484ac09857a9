// Stand-in for the R8-renamed CoroutineContext.Element: the served type itself.
package u5

typealias g_2 = kotlin.coroutines.CoroutineContext.Element
