/*
 * Shows the payment success screen and then moves on to the stops screen. This happens when the
 * continue button is pressed, or on its own five seconds after onCreate. Both paths cast the host
 * to MainActivity and add a new StopsFragment, and do nothing if there is no host or it is another
 * type.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity

class CheckoutSuccessFragment : BasicFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handler() uses the current thread's looper. The posted task is not removed on detach, so
        // it runs after 5000 ms whether or not the button was already used.
        Handler().postDelayed({
            val activity = activity as? MainActivity
            activity?.addFragment(StopsFragment.newInstance())
        }, 5000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkout_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as? MainActivity
        // Hides the activity's loading indicator once this view exists.
        activity?.hideLoading()
        // Navigates right away, the same step the delayed task performs.
        requireView().findViewById<Button?>(R.id.continueButton)?.setOnClickListener {
            if (getActivity() != null) {
                val activity = getActivity() as? MainActivity
                activity?.addFragment(StopsFragment.newInstance())
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        const val TAG = "CheckoutSuccessFragment"

        @JvmStatic
        fun newInstance() =
            CheckoutSuccessFragment()
    }
}
