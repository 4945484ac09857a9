// Stand-in for WorkManager's R8-renamed NetworkType; the ordinal is the stored value.
package Z2

enum class z_2 { NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED, TEMPORARILY_UNMETERED }
