// Renamed name of kotlinx.coroutines' Job; the served type is used.
package jobs

typealias CancellableJob = kotlinx.coroutines.Job
