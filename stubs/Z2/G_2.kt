// Stand-in for WorkManager's R8-renamed OutOfQuotaPolicy; the ordinal is the stored value.
package Z2

enum class G_2 { RUN_AS_NON_EXPEDITED_WORK_REQUEST, DROP_WORK_REQUEST }
