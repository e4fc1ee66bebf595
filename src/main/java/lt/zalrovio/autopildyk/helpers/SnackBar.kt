package lt.zalrovio.autopildyk.helpers

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.androidadvance.topsnackbar.TSnackbar
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference

import lt.zalrovio.autopildyk.R

/**
 * Single shared instance. initialise must run before any show call, or the lateinit access throws.
 */
class SnackBar private constructor() {

    lateinit private var weakView: WeakReference<View>

    companion object {
        @JvmField
        val instance = SnackBar()

        fun getInstance() = instance
    }

    /**
     * Initialise the view to be used:
     *
     * @param rootView (the root view to be used to show snackbar messages
     */
    fun initialise(rootView: View) {
        // A weak reference lets the view be collected. After that, every message is silently
        // dropped.
        weakView = WeakReference<View>(rootView)
    }

    /**
     * Show a snackbar with a given message
     */
    fun showError(message: String, top: Boolean = false) {
        //TODO: Make red and add progress bar
        val view = weakView.get()
        if (view != null) {
            val snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackView = snack.view
            val textView = snackView.findViewById<View>(R.id.snackbar_text) as TextView
            textView.textSize = 14f
            if (top) {
                // Assumes the snackbar's layout params are FrameLayout.LayoutParams. Other params
                // throw ClassCastException.
                val params: FrameLayout.LayoutParams = snackView.layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.TOP
                snackView.layoutParams = params
            }
            snack.show()
        }
    }

    fun showError(messageId: Int, top: Boolean = false) {
        val view = weakView.get()
        // The string is resolved through the view's context, so nothing happens if the view is
        // gone.
        view?.let { showError(it.context.getString(messageId), top) }
    }

    fun showLongerDuration(message: String, top: Boolean = false, withDismiss: Boolean = false) { //Show for longer time
        //TODO: Make red and add progress bar
        val view = weakView.get()
        if (view != null) {
            // A positive duration is taken as milliseconds, so this shows for six seconds.
            val snack = Snackbar.make(view, message, 6000)
            val snackView = snack.view
            val textView = snackView.findViewById<View>(R.id.snackbar_text) as TextView
            textView.textSize = 14f
            if (withDismiss) snack.setAction("Gerai") { snack.dismiss() }
            snack.show()
        }
    }

    /**
     * Show a snackbar with a given message
     */
    fun showCustomSnack(text: String) {
        //TODO: Make red and add progress bar
        val view = weakView.get()
        if (view != null) {
            val snack = TSnackbar.make(view, text, TSnackbar.LENGTH_LONG)
            val snackView = snack.view
            // A fixed background colour distinguishes this top snackbar from the error ones.
            snackView.setBackgroundColor(Color.parseColor("#1CAE20"))
            val textView = snackView.findViewById<View>(R.id.snackbar_text) as TextView
            textView.setTextColor(Color.WHITE)
            textView.textSize = 16f
            snack.show()
        }
    }
}
