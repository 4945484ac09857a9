// Stand-in name for a task that a view owner runs outside a frame: a plain Kotlin function.
package frame

typealias OutOfFrameTask = () -> Unit
