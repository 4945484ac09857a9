/*
 * Turns a focus change on one side-menu entry into a call to TvSideMenu.selectTabIfChanged. The
 * call passes this entry's index, the views, colors, item height and mark captured at
 * construction, and the event's view and focus flag. focusedRef is a mutable IntRef, so every
 * listener built with the same instance sees values written through it.
 */
package com.privavia.app.media3

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards focus changes of a side-menu entry to [TvSideMenu.selectTabIfChanged]. */
class SideMenuFocusListener(
    val focusedRef: Ref.IntRef,
    val items: ArrayList<FrameLayout>,
    val labels: List<TextView>,
    val scrollView: ScrollView,
    val container: LinearLayout,
    val activity: Activity,
    val mark: TvSideMenu.Mark,
    val colorNormal: ColorStateList,
    val itemHeight: Float,
    val colorFocus: ColorStateList,
    val colorSelected: ColorStateList,
    val index: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The argument order differs from the field order: index comes second, and view and
        // hasFocus come last. Both gaining and losing focus are forwarded.
        TvSideMenu.selectTabIfChanged(
            focusedRef,
            index,
            items,
            labels,
            scrollView,
            container,
            activity,
            mark,
            colorNormal,
            itemHeight,
            colorFocus,
            colorSelected,
            view,
            hasFocus,
        )
    }
}
