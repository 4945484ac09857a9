// Stand-in for an R8-renamed Kotlin function type: a one-argument function (Function1),
// implemented by the first commit's Java handlers so they can be passed where Kotlin takes (Any?) -> Any?.
package E5

interface c_2 : (Any?) -> Any?
