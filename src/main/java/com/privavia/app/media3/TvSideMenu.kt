package com.privavia.app.media3

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.privavia.app.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.dispatch.RunnableTask

/**
 * Simple inline side panel for Android TV. It lives inside the current
 * Activity instead of spawning a separate system menu window.
 */
object TvSideMenu {

    class Item(
        val label: String,
        val selected: Boolean = false,
        val isHeader: Boolean = false,
        val onPick: (() -> Unit)? = null,
        val isDivider: Boolean = false, // 视觉分组分隔线（不可聚焦/不可点）
        val hint: String? = null, // optional second line under the label
        // Optional small cover thumbnail shown before the label, loaded via
        // Glide. Null = no thumbnail slot at all.
        val thumbUrl: String? = null,
        // Action row: never drawn with a radio mark.
        val isAction: Boolean = false
    ) {
        /** The players' form: [trailing] is the hint, [action] the pick, [isAction] an action row. */
        constructor(label: String, trailing: String? = null, selected: Boolean = false, action: () -> Unit, isAction: Boolean = false) :
            this(label, selected, onPick = action, hint = trailing, isAction = isAction)
    }

    /** Checked row mark: check mark by default, or a filled/hollow radio
     *  dot for mutually-exclusive single choices. */
    enum class Mark { CHECK, RADIO }

    class Tab(
        val label: String,
        val items: List<Item>
    )

    private var currentOverlay: View? = null
    private var currentOnDismiss: (() -> Unit)? = null
    private var currentOnBack: (() -> Unit)? = null
    private var currentOwner: Activity? = null
    // Thumbnail views loaded via Glide — released on dismiss / list re-fill.
    private val loadedThumbs = ArrayList<ImageView>()

    private fun releaseThumbs() {
        // A copy is iterated and the list cleared first, so it ends empty even if a clear call
        // fails; runCatching keeps one failure from skipping the rest.
        val list = loadedThumbs.toList()
        loadedThumbs.clear()
        for (iv in list) {
            runCatching {
                // The application context keeps this call clear of Glide's refusal to work with a
                // destroyed Activity.
                Glide.with(iv.context.applicationContext).clear(iv)
            }
        }
    }

    // Brand accent colours.
    private const val BRAND_PRIMARY = -0x848c01
    private const val BRAND_PRIMARY_LIGHT = -0x565c01
    // Near-opaque dark panel fill.
    private const val PANEL_FILL = -0xaebe8e0

    fun show(
        activity: Activity,
        overline: String,
        title: String?,
        items: List<Item>,
        onDismiss: (() -> Unit)? = null,
        mark: Mark = Mark.CHECK,
        onBack: (() -> Unit)? = null
    ) {
        // A plain list becomes one unlabeled tab with the tab row hidden; onBack exists only on
        // this path.
        present(
            activity = activity,
            overline = overline,
            title = title,
            tabs = listOf(Tab("", items)),
            initialTabIndex = 0,
            showTabs = false,
            mark = mark,
            onDismiss = onDismiss,
            onBack = onBack
        )
    }

    /** The players' form of [show]: [title] is the overline, [subtitle] the title, [returnFocus]
     *  runs when the menu closes and [parent] on BACK. */
    fun show(activity: Activity, title: String, subtitle: String?, items: List<Item>,
             returnFocus: (() -> Unit)? = null, parent: (() -> Unit)? = null, mark: Mark = Mark.CHECK) =
        show(activity, overline = title, title = subtitle, items = items, onDismiss = returnFocus, mark = mark, onBack = parent)

    /** The players' form of [showTabs], named as in [show] above. */
    fun showTabs(activity: Activity, title: String, tabs: List<Tab>, initialTab: Int = 0,
                 returnFocus: (() -> Unit)? = null, subtitle: String? = null) =
        showTabs(activity, overline = title, tabs = tabs, initialTabIndex = initialTab, onDismiss = returnFocus, title = subtitle)

    fun showTabs(
        activity: Activity,
        overline: String,
        tabs: List<Tab>,
        initialTabIndex: Int = 0,
        onDismiss: (() -> Unit)? = null,
        title: String? = null,
        mark: Mark = Mark.CHECK
    ) {
        // This also guards the coerceIn below, which throws when lastIndex is -1.
        if (tabs.isEmpty()) return
        // Tabbed menus pass no onBack, so BACK simply closes them.
        present(
            activity = activity,
            overline = overline,
            title = title,
            tabs = tabs,
            initialTabIndex = initialTabIndex.coerceIn(0, tabs.lastIndex),
            showTabs = true,
            mark = mark,
            onDismiss = onDismiss,
            onBack = null
        )
    }

    private fun present(
        activity: Activity,
        overline: String,
        title: String?,
        tabs: List<Tab>,
        initialTabIndex: Int,
        showTabs: Boolean,
        mark: Mark,
        onDismiss: (() -> Unit)?,
        onBack: (() -> Unit)?
    ) {
        // Only one menu exists at a time: an open one is closed first, and its onDismiss still
        // fires.
        dismiss()

        val dm: DisplayMetrics = activity.resources.displayMetrics
        // Results are truncated to whole pixels: at density 1.5, dp(16) = 24 px and dp(5) = 7 px.
        val dp = { v: Int -> (v * dm.density).toInt() }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)

        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(32))
        }

        // Row text: dark when focused (on the white focus pill), white otherwise.
        val textColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            intArrayOf(0xFF0B0D13.toInt(), 0xFFFFFFFF.toInt())
        )
        // Secondary hint line stays dimmer in both states.
        val hintColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            intArrayOf(0x990B0D13.toInt(), 0x99FFFFFF.toInt())
        )
        val markTint = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            intArrayOf(0x800B0D13.toInt(), 0x99FFFFFF.toInt())
        )

        // Quiet header (overline + optional title) — no card, just type on the panel.
        val header = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(32), dp(40), dp(32), dp(if (showTabs) 12 else 16))
        }
        header.addView(TextView(activity).apply {
            text = overline.uppercase(Locale.ROOT)
            setTextColor(BRAND_PRIMARY_LIGHT)
            textSize = 12f
            letterSpacing = 0.22f
            typeface = Typeface.DEFAULT_BOLD
        })
        if (!title.isNullOrBlank()) {
            header.addView(TextView(activity).apply {
                text = title
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                setPadding(0, dp(6), 0, 0)
            })
        }
        // Single hairline rule between header and list.
        val headerRule = View(activity).apply {
            setBackgroundColor(0x14FFFFFF)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(1)
            ).also { it.marginStart = dp(32); it.marginEnd = dp(32) }
        }

        val scrollView = ScrollView(activity).apply {
            isVerticalScrollBarEnabled = false
            clipToPadding = false
            addView(container)
        }

        // Full-height panel anchored to the right edge.
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(PANEL_FILL)
            addView(header)
        }

        val initialFocus: View?
        if (showTabs) {
            // Pill tabs: the focused tab is a solid-white pill with dark text,
            // the active tab rests as a faint pill.
            val pillColor = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ),
                intArrayOf(0xFF0B0D13.toInt(), 0xFFFFFFFF.toInt(), 0xA6FFFFFF.toInt())
            )
            val tabRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(dp(26), 0, dp(26), dp(14))
            }
            val tabViews = ArrayList<TextView>(tabs.size)
            // -1 matches no tab, so before the first selectTab any focused tab triggers a fill.
            var selectedIndex = -1

            // Activates a tab: refills the list and wires DOWN from every tab and
            // UP from the first row. Returns the row that should take focus.
            fun selectTab(index: Int): View? {
                selectedIndex = index
                tabViews.forEachIndexed { i, tv -> tv.isSelected = i == index }
                val (firstRow, selectedRow) =
                    fillList(activity, container, mark, textColor, hintColor, markTint, dp, tabs[index].items)
                // A refilled list starts at the top.
                scrollView.scrollTo(0, 0)
                val target = selectedRow ?: firstRow
                val activeTab = tabViews[index]
                // A tab with no pickable rows points DOWN at itself, so focus stays in the tab
                // row.
                for (tv in tabViews) tv.nextFocusDownId = target?.id ?: tv.id
                // UP from the first pickable row returns to the active tab, whichever tab sits
                // above it on screen.
                firstRow?.nextFocusUpId = activeTab.id
                return target
            }

            tabs.forEachIndexed { ti, tab ->
                val tv = TextView(activity).apply {
                    id = View.generateViewId()
                    text = tab.label
                    setTextColor(pillColor)
                    textSize = 15f
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER
                    minHeight = dp(40)
                    setPadding(dp(18), 0, dp(18), 0)
                    background = tabBackground(dp)
                    isFocusable = true
                    isClickable = true
                    // UP from the tab row dead-ends.
                    nextFocusUpId = id
                    // Focusing a tab activates it at once while focus stays on the tab; the index
                    // check stops a refill when focus returns to the tab that is already active.
                    onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                        if (hasFocus && selectedIndex != ti) {
                            selectTab(ti)
                        }
                    }
                    setOnClickListener {
                        // Already active: move down into this tab's list.
                        val dest = if (selectedIndex != ti) {
                            selectTab(ti)
                        } else {
                            // For an empty tab, nextFocusDownId is the tab's own id, which is not
                            // inside container, so the lookup is null and the click does nothing.
                            container.findViewById<View>(nextFocusDownId)
                        }
                        dest?.requestFocus()
                    }
                    // BACK on a tab goes through back(), the same as on a row.
                    setOnKeyListener { _, keyCode, event ->
                        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            back()
                            true
                        } else {
                            false
                        }
                    }
                }
                tabViews.add(tv)
                tabRow.addView(tv, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = dp(8) })
            }
            // Non-wrapping chain: the extremes point at themselves.
            tabViews.first().nextFocusLeftId = tabViews.first().id
            tabViews.last().nextFocusRightId = tabViews.last().id
            // Scrollable so many tabs can't overflow the panel width.
            panel.addView(HorizontalScrollView(activity).apply {
                isHorizontalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                addView(tabRow)
            })
            // If the initial tab has no pickable rows, focus goes to that tab itself.
            initialFocus = selectTab(initialTabIndex) ?: tabViews[initialTabIndex]
        } else {
            val (firstRow, selectedRow) =
                fillList(activity, container, mark, textColor, hintColor, markTint, dp, tabs.first().items)
            initialFocus = selectedRow ?: firstRow
        }
        // Added after the tab row, so the order is header, tabs, rule, list.
        panel.addView(headerRule)
        // Height 0 with weight 1 gives the list all the height left after the header, tabs and
        // rule.
        panel.addView(scrollView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // Dismiss = translucent scrim (so the video keeps showing).
        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(0x66000000)
            isClickable = true
            setOnClickListener { dismiss() }
        }
        // Anchor the panel to the right edge.
        overlay.addView(panel, FrameLayout.LayoutParams(
            dp(400), FrameLayout.LayoutParams.MATCH_PARENT
        ).apply { gravity = Gravity.END })
        // Panel isClickable so taps on the panel don't propagate to the scrim.
        panel.isClickable = true

        // The overlay is added to the content view, so it sits above the Activity's own views.
        content.addView(overlay, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        currentOverlay = overlay
        currentOnDismiss = onDismiss
        currentOnBack = onBack
        // Used by dismissIfOwnedBy to tell which Activity the open menu belongs to.
        currentOwner = activity

        if (initialFocus != null) {
            // Posted so the focus request runs after the layout pass that follows addView.
            overlay.post { initialFocus.requestFocus() }
        } else {
            // Nothing to focus: let the panel take focus and treat any key as BACK.
            panel.isFocusable = true
            // Every key is consumed and any key press runs back(), so the remote can always close
            // a menu with nothing to focus.
            panel.setOnKeyListener { _, _, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    back()
                }
                true
            }
            overlay.post(RunnableTask(panel, 21))
        }
    }

    fun dismiss() {
        val overlay = currentOverlay ?: return
        // State is cleared before anything else, so an onDismiss that opens a new menu keeps its
        // own state, and a repeated dismiss() returns early at the null check.
        currentOverlay = null
        currentOwner = null
        currentOnBack = null
        releaseThumbs()
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        // Read and cleared before invoking, so the callback fires at most once per menu.
        val onDismiss = currentOnDismiss
        currentOnDismiss = null
        onDismiss?.invoke()
    }

    fun back() {
        val onBack = currentOnBack
        if (onBack == null) {
            dismiss()
            return
        }
        // Clearing onDismiss first means BACK runs only onBack, never both callbacks.
        currentOnDismiss = null
        dismiss()
        // onBack runs after the overlay is gone, so it can open another menu; that menu's own
        // dismiss() call finds nothing to close, and the new menu survives.
        onBack.invoke()
    }

    /**
     * Close a menu only when it belongs to the given Activity.
     */
    fun dismissIfOwnedBy(activity: Activity) {
        // The owner is compared by identity; a different Activity, or no open menu, leaves
        // everything untouched.
        if (currentOwner !== activity) return
        // This path closes the menu without running onDismiss.
        currentOnDismiss = null
        dismiss()
    }

    /** Focus for a panel with no row to focus (posted by [present] as RunnableTask kind 21). */
    fun requestLayoutFocus(panel: LinearLayout) {
        panel.requestFocus()
    }

    /**
     * Focus change of a tab ([SideMenuFocusListener]): a tab that gains focus while another one is
     * active becomes the active one, and its page ([items] holds one per tab) replaces the list.
     */
    fun selectTabIfChanged(
        focusedRef: Ref.IntRef, index: Int, items: ArrayList<FrameLayout>, labels: List<TextView>,
        scrollView: ScrollView, container: LinearLayout, activity: Activity, mark: Mark,
        colorNormal: ColorStateList, itemHeight: Float, colorFocus: ColorStateList,
        colorSelected: ColorStateList, view: View, hasFocus: Boolean
    ) {
        if (!hasFocus || focusedRef.element == index) return
        focusedRef.element = index
        labels.forEachIndexed { i, tv -> tv.isSelected = i == index }
        container.removeAllViews()
        items.getOrNull(index)?.let { page ->
            (page.parent as? ViewGroup)?.removeView(page)
            container.addView(page)
        }
        scrollView.scrollTo(0, 0)
    }

    /**
     * True while a side menu overlay is attached to an Activity's content view.
     */
    fun isOpen(): Boolean = currentOverlay != null

    /**
     * Rebuilds the rows into [container]. Returns the pair
     * (first pickable row, first selected pickable row).
     */
    private fun fillList(
        activity: Activity,
        container: LinearLayout,
        mark: Mark,
        textColor: ColorStateList,
        hintColor: ColorStateList,
        markTint: ColorStateList,
        dp: (Int) -> Int,
        items: List<Item>
    ): Pair<View?, View?> {
        // Release thumbnails from the previous fill before rebuilding rows.
        releaseThumbs()
        // Rows from the previous fill are replaced, not appended.
        container.removeAllViews()
        var firstFocusable: View? = null
        var selectedRow: View? = null
        // Ends the loop as the last pickable row.
        var prevFocusable: View? = null

        for (item in items) {
            when {
                item.isDivider -> {
                    // Subtle group separator — not focusable, not selectable.
                    container.addView(View(activity).apply {
                        setBackgroundColor(0x1AFFFFFF)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, dp(1)
                        ).also { lp ->
                            lp.marginStart = dp(12)
                            lp.marginEnd = dp(12)
                            lp.topMargin = dp(8)
                            lp.bottomMargin = dp(10)
                        }
                    })
                }
                item.isHeader -> {
                    container.addView(TextView(activity).apply {
                        text = item.label.uppercase(Locale.ROOT)
                        setTextColor(BRAND_PRIMARY_LIGHT)
                        textSize = 12f
                        letterSpacing = 0.18f
                        typeface = Typeface.DEFAULT_BOLD
                        setPadding(dp(12), dp(18), dp(12), dp(8))
                    })
                }
                else -> {
                    // Rows without onPick are drawn but are never focusable or clickable, and
                    // never count for initial focus.
                    val isPickable = item.onPick != null
                    val row = LinearLayout(activity).apply {
                        id = View.generateViewId()
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        minimumHeight = dp(56)
                        setPadding(dp(16), dp(8), dp(16), dp(8))
                        background = rowBackground(dp)
                        isFocusable = isPickable
                        isClickable = isPickable
                    }

                    // Row mark: a radio dot for pickable non-action rows in RADIO
                    // menus, otherwise a check mark on selected rows.
                    row.addView(ImageView(activity).apply {
                        layoutParams = LinearLayout.LayoutParams(dp(22), dp(22)).also { lp ->
                            lp.marginEnd = dp(14)
                        }
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        // Follow the row's focused/pressed state.
                        isDuplicateParentStateEnabled = true
                        // Unmarked rows go INVISIBLE rather than GONE, keeping the 22 dp slot so
                        // labels line up across marked and unmarked rows.
                        when {
                            // RADIO applies only to pickable, non-action rows; every other row
                            // falls back to a check mark when selected.
                            mark == Mark.RADIO && !item.isAction && isPickable -> {
                                // Filled dot when selected; ring-only otherwise.
                                setImageResource(
                                    if (item.selected) R.drawable.menu_radio_on
                                    else R.drawable.menu_radio_off
                                )
                                imageTintList = if (item.selected) {
                                    ColorStateList.valueOf(BRAND_PRIMARY)
                                } else {
                                    markTint
                                }
                            }
                            item.selected -> {
                                setImageResource(R.drawable.menu_check)
                                imageTintList = ColorStateList.valueOf(BRAND_PRIMARY)
                            }
                            else -> visibility = View.INVISIBLE
                        }
                    })

                    // Optional cover thumbnail — loaded by Glide, centre-cropped.
                    // Rows without a thumbUrl render no slot at all.
                    if (item.thumbUrl != null) {
                        row.addView(ImageView(activity).apply {
                            layoutParams = LinearLayout.LayoutParams(dp(96), dp(54)).also { lp ->
                                lp.marginEnd = dp(14)
                            }
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            background = GradientDrawable().apply {
                                setColor(0xFF1E2433.toInt())
                                cornerRadius = dp(6).toFloat()
                            }
                            clipToOutline = true
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            // A 192×108 px decode keeps the 16:9 ratio of the 96×54 dp slot at a
                            // fixed pixel size whatever the density.
                            Glide.with(this)
                                .load(item.thumbUrl)
                                .centerCrop()
                                .override(192, 108)
                                .dontAnimate()
                                .into(this)
                            // Tracked so the next fill or dismiss clears this load.
                            loadedThumbs.add(this)
                        })
                    }

                    row.addView(LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        isDuplicateParentStateEnabled = true
                        addView(TextView(activity).apply {
                            text = item.label
                            setTextColor(textColor)
                            // Inherit the focused state from the parent row.
                            isDuplicateParentStateEnabled = true
                            textSize = 16f
                            typeface = if (item.selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                            // Rows with a thumbnail allow a 2-line title.
                            maxLines = if (item.thumbUrl != null) 2 else 1
                            ellipsize = TextUtils.TruncateAt.END
                        })
                        if (!item.hint.isNullOrBlank()) {
                            addView(TextView(activity).apply {
                                text = item.hint
                                setTextColor(hintColor)
                                isDuplicateParentStateEnabled = true
                                textSize = 13f
                                maxLines = 1
                                ellipsize = TextUtils.TruncateAt.END
                                setPadding(0, dp(2), 0, 0)
                            })
                        }
                    }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

                    if (isPickable) {
                        row.setOnClickListener { _ ->
                            dismiss()
                            item.onPick?.invoke()
                        }
                        // Left/Right are consumed so focus cannot leave the list sideways; BACK
                        // goes through back() so any onBack is honoured.
                        row.setOnKeyListener { _, keyCode, event ->
                            when {
                                // Only key-down is handled; key-up passes through.
                                event.action != KeyEvent.ACTION_DOWN -> false
                                keyCode == KeyEvent.KEYCODE_BACK -> { back(); true }
                                // Left/Right are swallowed on list rows.
                                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> true
                                else -> false
                            }
                        }
                        if (firstFocusable == null) firstFocusable = row
                        // Only the first selected pickable row takes initial focus; later selected
                        // rows still show their mark.
                        if (item.selected && selectedRow == null) selectedRow = row
                        prevFocusable = row
                    }

                    container.addView(row, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { lp -> lp.bottomMargin = dp(4) })
                }
            }
        }
        // Down from the last pickable row dead-ends.
        prevFocusable?.let { last -> last.nextFocusDownId = last.id }
        return Pair(firstFocusable, selectedRow)
    }

    private fun pill(dp: (Int) -> Int, color: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(20).toFloat()
    }

    private fun tabBackground(dp: (Int) -> Int): StateListDrawable = StateListDrawable().apply {
        // States are matched in order. Focused comes before selected so the active tab still shows
        // the white pill while focused, and the empty-state fallback must stay last.
        addState(intArrayOf(android.R.attr.state_focused), pill(dp, 0xFFFFFFFF.toInt()))
        addState(intArrayOf(android.R.attr.state_selected), pill(dp, 0x4D7B73FF))
        addState(intArrayOf(), pill(dp, 0x00000000))
    }

    private fun rowBackground(dp: (Int) -> Int): StateListDrawable = StateListDrawable().apply {
        val focused = GradientDrawable().apply {
            setColor(0xFFFFFFFF.toInt())
            cornerRadius = dp(12).toFloat()
        }
        val normal = GradientDrawable().apply {
            setColor(0x00000000)
            cornerRadius = dp(12).toFloat()
        }
        addState(intArrayOf(android.R.attr.state_focused), focused)
        addState(intArrayOf(), normal)
    }
}
