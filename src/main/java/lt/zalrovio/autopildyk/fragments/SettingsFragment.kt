/*
 * Shows the signed-in user's account screen inside MainActivity. It lists the stored e-mail (or
 * phone) and user id, with rows that open password change, cards, top-up and charge history, plus
 * a logout row. Sub-screens are added over this fragment through its child fragment manager and
 * back stack. When that stack empties, the toolbar goes back to the burger style. User data is
 * read from SettingsController with the fragment's context. Host calls use a nullable cast to
 * MainActivity, so with any other host they do nothing.
 */
package lt.zalrovio.autopildyk.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SettingsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SettingsFragment : BasicFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    companion object {
        val TAG = "SettingsFragment"
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment SettingsFragment.
         */
        @JvmStatic
        fun newInstance() =
            SettingsFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Sets the toolbar each time this screen resumes, since a child screen or another screen may
     * have changed it.
     */
    override fun onResume() {
        super.onResume()

        with (activity as? MainActivity) {
            this?.setupNavigationBar("mano autoPilDYK", ToolbarOption.BURGER)
            this?.navigationController?.updateMenuIcon(true)
        }

        // Each onResume registers one more listener; when popping the last child screen brings
        // backStackEntryCount to 0, every registered listener restores the burger toolbar.
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                with(activity as? MainActivity) {
                    this?.setupNavigationBar("mano autoPilDYK", ToolbarOption.BURGER)
                    this?.navigationController?.updateMenuIcon(true)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no context attached, neither text view is filled and they keep their layout text.
        this.context?.also {
            // Falls back in order: the stored e-mail, else the stored phone, else an empty string;
            // with no e-mail but a phone saved, the phone number is shown.
            val userName = SettingsController.load(
                    "email",
                    null,
                    it
                ) ?: SettingsController.load("phone", null, it) ?: ""
            // The ?. covers a null result from load, which would print as "ID: null".
            val userId = SettingsController.load("userId", 0, it)

            requireView().findViewById<TextView>(R.id.userIdTextView)?.apply {
                this.text = "ID: ${userId?.toString()}"
            }
            requireView().findViewById<TextView>(R.id.userNameTextView)?.apply {
                this.text = userName.toString()
            }
        }

        /* PASSWORD  CHANGE*/
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutChangePassword)?.apply {
            this.setOnClickListener {
                changeFragment(ChangePasswordFragment.newInstance())
            }
        }

        /* CARDS */
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCards)?.apply {
            this.setOnClickListener {
                // The cards row passes true and the top-up row passes false to the same fragment.
                changeFragment(BalanceMainFragment.newInstance(true))
            }
        }

        /* TOP UP */
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutTopUp)?.apply {
            this.setOnClickListener {
                changeFragment(BalanceMainFragment.newInstance(false))
            }
        }

        /* CHARGE HISTORY */
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutChargeHistory)?.apply {
            this.setOnClickListener {
                with(activity as? MainActivity) {
                    // Opens history only when MainActivity already holds a lastBalance; while it
                    // is null the tap does nothing.
                    this?.navigationController?.lastBalance?.also {
                        changeFragment(OrdersHistoryFragment.newInstance(it))
                    }
                }
            }
        }

        /* LOGOUT */
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutLogout)?.apply {
            this.setOnClickListener {
                with(activity as? MainActivity){
                    // Logout happens only when showReservationOrCharging returns false. A null
                    // result, which comes from a non-MainActivity host, goes to the else branch,
                    // where this?. makes every call a no-op.
                    if(this?.showReservationOrCharging() == false) {
                        this?.logout()
                        // After logout the stops screen is added, and a longer snack bar confirms
                        // it.
                        this?.addFragment(StopsFragment.newInstance())
                        SnackBar.getInstance().showLongerDuration("S\u0117kmingai atsijung\u0117te")
                    } else {
                        this?.showReservationOrCharging()
                    }
                }
            }
        }
    }

    /**
     * add rather than replace keeps this screen underneath, and addToBackStack lets Back pop the
     * child. commitAllowingStateLoss still commits after state is saved, but then the transaction
     * may be lost on restore.
     */
    fun changeFragment(basicFragment: BasicFragment) {
        childFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            this.add(R.id.settingsHolder, basicFragment, "")
            commitAllowingStateLoss()
        }
    }

    /**
     * Unlike the row handlers, these helpers route through MainActivity instead of the child back
     * stack.
     */
    fun showCardsFragment() {
        (activity as? MainActivity)?.addBalanceFragment(true)
    }

    fun showBalanceFragment() {
        (activity as? MainActivity)?.addBalanceFragment(false)
    }

    fun showChargeHistoryFragment() {
        (activity as? MainActivity)?.addChargeHistory()
    }

    /**
     * Does nothing while listener is null, and this class never assigns it.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Callback for interactions in this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
