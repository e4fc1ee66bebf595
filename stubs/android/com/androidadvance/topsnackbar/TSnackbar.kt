// Stand-in for the TopSnackbar library (com.androidadvance:topsnackbar), which is not served here:
// a plain bar with one TextView that is shown at the top of the screen and removed after its
// duration. Only what helpers/SnackBar.kt calls is provided.
package com.androidadvance.topsnackbar

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import java.lang.ref.WeakReference

import lt.zalrovio.autopildyk.R

/**
 * A message bar added at the top of the content FrameLayout that holds the given view.
 */
class TSnackbar private constructor(private val parent: ViewGroup, text: CharSequence, private val duration: Int) {

    /**
     * The bar itself. It holds a TextView with the id R.id.snackbar_text that shows the message.
     */
    val view: View

    private val handler = Handler(Looper.getMainLooper())
    private val dismissTask = Runnable { dismiss() }

    init {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val textView = TextView(context).apply {
            id = R.id.snackbar_text
            this.text = text
            setTextColor(Color.WHITE)
            maxLines = 2
        }
        view = FrameLayout(context).apply {
            setBackgroundColor(Color.parseColor("#323232"))
            val horizontal = (24 * density).toInt()
            val vertical = (14 * density).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            isClickable = true
            addView(textView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        }
    }

    /**
     * Adds the bar on top of its parent (replacing a bar that is still shown) and removes it when
     * the duration is over. Off the main thread the bar is added from the main looper.
     */
    fun show() {
        if (Looper.myLooper() == Looper.getMainLooper())
            attach()
        else
            handler.post { attach() }
    }

    private fun attach() {
        shown?.get()?.takeIf { it !== this }?.dismiss()
        shown = WeakReference(this)
        if (view.parent == null)
            parent.addView(view)
        view.bringToFront()
        handler.removeCallbacks(dismissTask)
        handler.postDelayed(dismissTask, durationMillis())
    }

    private fun dismiss() {
        handler.removeCallbacks(dismissTask)
        (view.parent as? ViewGroup)?.removeView(view)
        if (shown?.get() === this)
            shown = null
    }

    // LENGTH_LONG is 3.5 s; a positive duration is taken as milliseconds.
    private fun durationMillis(): Long = if (duration > 0) duration.toLong() else 3500L

    companion object {
        const val LENGTH_LONG = 0

        private var shown: WeakReference<TSnackbar>? = null

        /**
         * Makes a bar for [view]: it goes into the activity's content FrameLayout above the view,
         * or else into the nearest FrameLayout (or the view itself when it is a ViewGroup).
         */
        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int): TSnackbar {
            return TSnackbar(findSuitableParent(view), text, duration)
        }

        private fun findSuitableParent(view: View): ViewGroup {
            var fallback: ViewGroup? = null
            var current: View? = view
            while (current != null) {
                if (current is FrameLayout) {
                    if (current.id == android.R.id.content)
                        return current
                    if (fallback == null)
                        fallback = current
                }
                current = current.parent as? View
            }
            return fallback ?: view as? ViewGroup
                ?: throw IllegalArgumentException("No suitable parent found for a snackbar on $view")
        }
    }
}
