// Stand-in for a bundled library's holder of a view that is taken out of its parent when done.
package views

import android.view.View

class ViewWrapper(@JvmField val view: View)
