// R8-renamed name of kotlin.Result, as the webview plugin's callbacks receive it boxed.
package p5

typealias n_2 = Result<Any?>
