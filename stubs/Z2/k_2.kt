// Stand-in for WorkManager's R8-renamed tracer (only passed along here).
package Z2

interface k_2
