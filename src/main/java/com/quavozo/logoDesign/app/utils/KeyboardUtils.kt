/*
 * Resizes an activity's first content child whenever the visible window area changes, so the soft
 * keyboard never covers the bottom of the layout.
 */
package com.quavozo.logoDesign.app.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

object KeyboardUtils {

    /**
     * Keeps the focused field above the soft keyboard: while the keyboard covers part of the
     * window, the content is shrunk to the part still visible.
     */
    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
        var visibleBefore = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            content.getWindowVisibleDisplayFrame(frame)
            val visible = frame.bottom
            // visibleBefore starts at 0, so the first layout always sets a height. With a 1920 px
            // root and a visible bottom of 1200, 720 > 480 counts as the keyboard being shown, and
            // a view at y 75 gets a height of 1125. When the visible bottom is back at 1920, the
            // height returns to MATCH_PARENT.
            if (visible != visibleBefore) {
                val full = content.rootView.height
                val top = IntArray(2).also { content.getLocationInWindow(it) }[1]
                content.layoutParams.height =
                    if (full - visible > full / 4) visible - top else ViewGroup.LayoutParams.MATCH_PARENT
                content.requestLayout()
                visibleBefore = visible
            }
        }
    }
}
