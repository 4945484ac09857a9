// Stand-in for WorkManager's R8-renamed WorkInfo.State; the ordinal is the value stored in workspec.state.
package Z2

enum class I_2 { ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED }
