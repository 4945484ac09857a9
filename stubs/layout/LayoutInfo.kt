// Stand-in for WindowManager's window layout info: the display features (folds, hinges) of a window.
package layout

class LayoutInfo(@JvmField val displayFeatures: List<Any?>)
