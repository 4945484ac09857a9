// Renamed name of androidx.core's Consumer of a window layout; the served type is used.
package consumers

typealias ResultConsumer = androidx.core.util.Consumer<layout.LayoutInfo>
