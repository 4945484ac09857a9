// Stand-in for a bundled library's placeholder view, put into its parent once that is attached.
package views

import android.content.Context
import android.view.View

open class PendingView(context: Context) : View(context)
