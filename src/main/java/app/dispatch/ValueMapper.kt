package app.dispatch

/** The mapping of ContextLambda kind 4 (delegate): a value is handed on unchanged. */
object ValueMapper {
    @JvmStatic
    fun map(value: Any?): Any? = value
}
