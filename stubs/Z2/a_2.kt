// Stand-in for WorkManager's R8-renamed BackoffPolicy; the ordinal is the stored value.
package Z2

enum class a_2 { EXPONENTIAL, LINEAR }
