// Stand-in for an R8-renamed Kotlin function type: a no-argument function (Function0),
// implemented by the first commit's Java tasks so they can be passed where Kotlin takes () -> Any?.
package E5

interface a_2 : () -> Any?
