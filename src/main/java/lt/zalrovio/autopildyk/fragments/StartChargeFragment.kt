/*
 * Shows a press-and-hold confirmation for starting a charge at one outlet, and reports the outcome
 * to the parent fragment. The outlet number arrives through the arguments bundle written by
 * newInstance and is read in onCreate for the description text. Touch events on the progress bar
 * drive shared state: task holds the delayed start of the fill, animation holds whichever
 * ProgressBarAnimation is currently running, and the fill's end callback clears task. A release
 * after task was cleared reports START through the listener taken from the parent fragment in
 * onAttach and removes this fragment, while an earlier release rolls the bar back.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.budiyev.android.circularprogressbar.CircularProgressBar
import kotlinx.android.synthetic.main.fragment_start_charge.view.*
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.helpers.ProgressBarAnimation

class StartChargeFragment : Fragment() {
    var outletIdentifier: String? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment; the fill start is posted here on press and removed on an early release.
     */
    val handler: Handler = Handler()
    private var listener: OnChargeSelectionListener? = null
    var animation: ProgressBarAnimation? = null
    /**
     * Pending fill start; it stays set while the fill runs and is cleared only by the fill's end
     * callback, so a null value on release means the fill has finished (or no press has happened
     * yet).
     */
    var task: Runnable? = null

    /**
     * Only START is reported by this fragment's code; cancelling goes through the activity's back
     * press instead.
     */
    enum class RESULT {
        START, CANCEL
    }

    interface OnChargeSelectionListener {
        fun onChargeResult(result: RESULT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument leaves outletIdentifier null, which toString in onViewCreated
            // turns into the text null.
            outletIdentifier = it.getString(ARG_STATION_NR_NEW)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().startChargeDescription?.text =
            getString(R.string.start_charge_info_text, outletIdentifier.toString())

        setupProgressbar()
        requireView().cancelChargeTextView?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener must be the parent fragment, not the activity; hosting this fragment
        // anywhere else fails at attach time with a RuntimeException.
        if (parentFragment is OnChargeSelectionListener) {
            listener = parentFragment as OnChargeSelectionListener
        } else {
            throw RuntimeException(context.toString() + "parentFragment must implement OnChargeSelectionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Listener calls are null-safe, so after detach a result is simply not delivered.
        listener = null
    }

    // Holding the button fills the progress bar; releasing it after the fill completes starts the charge
    private fun setupProgressbar() {
        requireView().progressBar.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // The !! throws if a null event is passed; only down and up actions are handled,
                // and any other action falls through to the return.
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        requireView().textView17.setTextColor(Color.GRAY)
                        // A second press before the earlier fill start has run removes that
                        // pending start, so only one fill start is ever queued.
                        if (task != null) {
                            task?.let {
                                handler.removeCallbacks(it)
                            }
                        }

                        task = Runnable { startProgressAnimation() }
                        task?.let {
                            // The fill starts 10 ms after the press: a press at time 0 starts a
                            // 6000 ms fill at 10 ms, so task is cleared at about 6010 ms if the
                            // bar is held that long.
                            handler.postDelayed(it, 10)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        requireView().textView17.setTextColor(Color.BLACK)
                        // A non-null task means the fill has not finished: the pending start is
                        // removed in case it has not run yet, and the bar is animated back to
                        // zero.
                        if (task != null) {
                            task?.let {
                                handler.removeCallbacks(it)
                            }
                            clearProgressAnimation()
                        } else {
                            // Reaching here means the fill completed while held; the parent is
                            // told START and this fragment removes itself with a fragment
                            // transaction.
                            listener?.onChargeResult(RESULT.START)
                            fragmentManager?.beginTransaction()?.apply {
                                remove(this@StartChargeFragment)
                                commit()
                            }
                        }
                    }
                }
                // Consuming every event, including ACTION_DOWN, is what makes the view keep
                // delivering the later ACTION_UP to this listener.
                return true
            }
        })
    }

    /**
     * Runs from the handler after a press; the new animation is kept in the animation field so
     * clearProgressAnimation can cancel it.
     */
    internal fun startProgressAnimation() {
        val progressBar: CircularProgressBar = requireView().progressBar

        // create an animation
        animation = ProgressBarAnimation(progressBar, 1f, 100f)

        // set animation duration
        animation?.duration = 6000
        animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Clearing task here is the only step that lets the next release count as a
                // completed fill.
                task = null
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        // play the animation
        requireView().progressBar.startAnimation(animation)
    }

    internal fun clearProgressAnimation() {
        // The running fill is cancelled first so it stops driving the bar, and the 500 ms rollback
        // starts from whatever progress the bar holds at release.
        animation?.let { animation -> animation.cancel() }

        val progressBar: CircularProgressBar = requireView().progressBar
        // create an animation
        animation = ProgressBarAnimation(progressBar, progressBar.progress, 0f)

        // set animation duration
        animation?.duration = 500

        // play the animation
        requireView().progressBar.startAnimation(animation)
    }

    companion object {
        const val TAG = "StartChargeFragment"

        @JvmStatic
        fun newInstance(stationNr: String) =
            StartChargeFragment().apply {
                // Stores the station number under ARG_STATION_NR_NEW, the same key onCreate reads
                // back.
                arguments = Bundle().apply {
                    putString(ARG_STATION_NR_NEW, stationNr)
                }
            }
    }
}
