/*
 * Controls the main screen's navigation drawer and its custom toolbar for MainActivity, which is
 * held only through a weak reference. The constructor finds the toolbar views and wires their
 * clicks, then setup attaches the drawer toggle and restyles the menu for the current login state.
 * Opening the drawer refreshes the balance and the active reservation or charging session. A
 * JobSheduler then keeps the header text updated until the drawer closes or the session ends.
 * Screens call setupNavigationBar to choose which toolbar buttons show, and menu selections are
 * forwarded to activity methods, most of them only when the network is available.
 */
package lt.zalrovio.autopildyk.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import java.lang.ref.WeakReference

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.LoginActivity
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Balance
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.fragments.StopsFragment

/**
 * Request code for the login screen; onActivityresult only reacts to this code.
 */
private const val LOGIN_REQUEST = 1236


/**
 * Every callback reads the activity through weakActivity and quietly does nothing once it has been
 * collected.
 */
class NavigationDrawerController : NavigationView.OnNavigationItemSelectedListener {
    val navigationView: NavigationView
    val toolbar: Toolbar
    val drawerLayout: DrawerLayout
    val weakActivity: WeakReference<MainActivity>

    /**
     * Every toolbar view below is nullable, because findViewById returns null when the given
     * toolbar layout lacks that id; each use goes through a null check.
     */
    var toolbarBurgerView: AppCompatImageView? = null
    var toolbarBurgerHolder: View? = null

    var toolbarBackButtonView: AppCompatImageView? = null
    var toolbarBackButtonHolder: View? = null

    var toolbarMapImageView: AppCompatImageView? = null
    var toolbarMapHolder: View? = null

    var toolbarListImageView: AppCompatImageView? = null
    var toolbarListHolder: View? = null

    var toolbarSearchView: AppCompatImageView? = null
    var toolbarSearchHolder: View? = null

    var toolbarFilterView: AppCompatImageView? = null
    var toolbarFilterHolder: View? = null

    var toolbarAddCardImageView: AppCompatImageView? = null
    var toolbarCardsImageView: AppCompatImageView? = null

    var toolbarTitleTextView: TextView? = null

    var toolbarCancelTextView: TextView? = null

    var currentReservation: Reservation? = null
    private var realCharging: Charging? = null
    /**
     * Reads and writes realCharging directly. Setting it to null clears the kWh case in
     * updateTimeString.
     */
    var currentCharging: Charging?
        get() {
            return realCharging
        }
        set(value) {
            realCharging = value
        }

    /**
     * The timer of the session currently shown. Every path that shows a new session, logs out or
     * stops updates cancels it first, so that only one ticks at a time.
     */
    var jobSheduler: JobSheduler? = null
    val handler: Handler
    val navigationChargeTextView: TextView

    /**
     * Starts as Balance(0, "") and is replaced each time the API returns a balance.
     */
    private var privateLastBalance: Balance

    val lastBalance: Balance get() {
        return privateLastBalance
    }

    /**
     * Finds the toolbar views before setup runs, because setup sets the burger icon through
     * toolbarBurgerView.
     */
    constructor(activity: MainActivity, navigationView: NavigationView, toolbarView: View,
                toolbar: Toolbar, drawerLayout: DrawerLayout) {
        this.navigationView = navigationView
        this.toolbar = toolbar
        this.drawerLayout = drawerLayout
        this.weakActivity = WeakReference(activity)
        this.privateLastBalance = Balance(0, "")

        findToolbarViews(toolbarView)

        navigationChargeTextView = navigationView.getHeaderView(0).findViewById(R.id.navigationChargeTextView)

        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        // The Handler is assigned after setup, so nothing reached from setup should use handler.
        setup(activity)

        handler = Handler()
    }

    //region Setup
    fun setup(activity: Activity) {
        // Clears the toolbar's built-in title; the title is shown in toolbarTitleTextView through
        // showTitle instead.
        toolbar.title = ""

        val toggle = object : ActionBarDrawerToggle(activity, drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Tracks whether the drawer is fully closed, so the refresh below runs once per
            // opening and not on every slide frame.
            var closed = true
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // First movement out of the closed state, for example an offset of 0.01: fetch the
                // session and balance, and hide the keyboard.
                if (closed && slideOffset > 0) {
                    closed = false
                    updateReservationOrChargingInfo(!closed)
                    updateBalance()

                    drawerLayout.hideKeyboard()
                } else if (slideOffset == 0.0f) {
                    closed = true
                    updateReservationOrChargingInfo(!closed)
                    drawerLayout.hideKeyboard()
                }

                super.onDrawerSlide(drawerView, slideOffset)
            }
        }
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)


        val loggedIn = Api.instance.loggedIn

        toolbarBurgerView?.setImageResource(if (loggedIn) R.drawable.menu2 else R.drawable.menu1)
        if (loggedIn) {
            navigationView.menu.findItem(R.id.navBalance)
        }

        // Restyles every menu title through changeItemText, because the drawer shows titles only
        // through these spans.
        for (i in 0 until navigationView.menu.size()) {
            val item = navigationView.menu.getItem(i)
            when (item.itemId) {
                R.id.navBalance -> updateBalance()
                // These items exist only for signed-in users, so they are hidden when loggedIn is
                // false.
                R.id.navChargeHistory, R.id.navSettings, R.id.navActionAddStop -> {
                    changeItemText(item, item.title.toString())
                    item.isVisible = loggedIn
                }
                // The same item switches between its logout and login text, depending on the login
                // state.
                R.id.navLogin -> {
                    val newText: String
                    if (Api.instance.loggedIn) {
                        newText = activity.getString(R.string.logout)
                    } else {
                        newText = activity.getString(R.string.login)
                    }
                    changeItemText(item, newText)
                }
                else -> {
                    changeItemText(item, item.title.toString())
                }
            }
        }

        updateReservationOrChargingInfo(true)
    }

    internal fun updateBalance() {
        // Returns without changes once the activity is gone, because the texts come from its
        // resources.
        val activity = weakActivity.get() ?: return

        val item = navigationView.menu.findItem(R.id.navBalance)
        item.isVisible = Api.instance.loggedIn
        // Shows a loading title straight away; the balance request below replaces it later.
        val title = activity.getString(R.string.balance_getting)
        changeItemText(item, title)

        if (Api.instance.loggedIn) {
            Api.instance.getBalance { balance ->
                privateLastBalance = balance

                // The amount is divided by 100 before format(2): 1234 becomes 12.34. A null
                // balance counts as 0.
                val newTitle = activity.getString(R.string.balance,
                        ((balance.balance ?: 0) / 100.0f).format(2), balance.currency)
                changeItemText(item, newTitle)
            }
        }
    }

    internal fun updateReservationOrChargingInfo(show: Boolean) {
        // Fetches fresh status only when asked to show and signed in. Otherwise it stops the
        // timer, leaving the last text as it is.
        if (show && Api.instance.loggedIn) {
            updateReservationOrChargingStatus()
        } else {
            if (jobSheduler != null) {
                jobSheduler!!.cancel()
            }
        }
    }

    //endregion

    //region Reservation or charging updater
    fun updateReservationOrChargingStatus() {
        // Cancels the running timer before the fetches, so a stale countdown does not keep writing
        // while the new results are pending.
        if (jobSheduler != null) {
            jobSheduler!!.cancel()
        }

        // Results are applied only while Api.instance.finished equals 0. A null result still
        // clears currentReservation without hiding the text view.
        Api.instance.updateReservation({ reservation ->
            if (Api.instance.finished != null && Api.instance.finished == 0) {
                currentReservation = reservation
                if (reservation != null) {
                    showReservation(reservation)
                }
            }
        }, { })

        // Uses the same finished check. When both a reservation and a charging come back,
        // whichever callback runs last decides what is shown, because each show method clears the
        // other field.
        Api.instance.updateCharging({ charging ->
            if (Api.instance.finished != null && Api.instance.finished == 0) {
                currentCharging = charging
                if (charging != null) {
                    showCharging(charging)
                }
            }

        })
    }

    private fun showReservation(reservation: Reservation) {
        currentReservation = reservation
        currentCharging = null

        navigationChargeTextView.visibility = View.VISIBLE

        if (jobSheduler != null) {
            jobSheduler!!.cancel()
        }

        // The timer gets the session start time, a tick callback whose Int becomes the shown time,
        // and a second callback that fetches the status again.
        jobSheduler = JobSheduler(reservation.startTime, { i -> updateTimeString(R.string.nav_reservation_in_proggress, i) },
                { updateReservationOrChargingStatus() })
        if (jobSheduler != null) {
            jobSheduler!!.start()
        }

        // The listener captures this reservation, so a tap opens the one that was shown when the
        // listener was set.
        navigationChargeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity = weakActivity.get()
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        drawerLayout.closeDrawer(GravityCompat.START)
                        activity.openReservation(reservation)
                    }
                })
            }
        })

    }

    private fun showCharging(charging: Charging) {
        currentReservation = null
        currentCharging = charging

        navigationChargeTextView.visibility = View.VISIBLE

        if (jobSheduler != null) {
            jobSheduler!!.cancel()
        }

        // Works the same way as showReservation, but with the charging text and opening the
        // charging screen on tap.
        jobSheduler = JobSheduler(charging.startTime, { i -> updateTimeString(R.string.nav_charging_in_proggress, i) },
                { updateReservationOrChargingStatus() })
        if (jobSheduler != null) {
            jobSheduler!!.start()
        }

        navigationChargeTextView.setOnClickListener { v: View ->
            val activity = weakActivity.get()
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    activity.openCharging(charging)
                }
            })
        }
    }

    /**
     * Posts to the UI thread, because the timer callback may not run on it; does nothing once the
     * activity is gone.
     */
    private fun updateTimeString(textId: Int, count: Int) {
        val activity = weakActivity.get()
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                val text: String
                // Sessions charged by kWh show energy, not time: an energy of 12500 is divided by
                // 1000 and then passed through format(2) with a kWh suffix.
                if (currentCharging?.outletChargeMethod == "kwh") {
                    text = activity.getString(textId, "${currentCharging?.energy?.toDouble()?.div(1000)?.format(2)} kWh")
                } else {

                    var count = count
                    // A negative count, for example when the start time lies ahead of the device
                    // clock, is shown as 00:00.
                    if (count < 0) {
                        count = 0
                    }
                    val minutes = count / 60
                    // Count is in seconds: 125 gives minutes = 2 and the remainder 125 - 120 = 5,
                    // shown as 02:05.
                    text = activity.getString(textId, String.format("%02d:%02d", minutes, count - minutes * 60))
                }
                navigationChargeTextView.text = text
            }
        })
    }

    fun stopUpdatingReservationOrCharging() {
        if (jobSheduler != null) {
            jobSheduler!!.cancel()
        }

        currentReservation = null
        currentCharging = null
        // INVISIBLE keeps the header's space, unlike GONE.
        navigationChargeTextView.visibility = View.INVISIBLE
        navigationChargeTextView.text = ""
    }
    //endregion

    //region Item setup
    internal fun changeItemText(item: MenuItem, title: String) {
        val spanString = SpannableString(title)
        if (item.itemId == R.id.navLogin) {
            // Only the login/logout item is aligned to the opposite side.
            spanString.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, spanString.length, 0)
        }

        // Every title gets a fixed 15 dp text size; with the dip flag set to true, the size is in
        // density-independent pixels.
        spanString.setSpan(AbsoluteSizeSpan(15, true), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        item.title = spanString
    }
    //endregion

    //region Toolbar
    private fun findToolbarViews(view: View) {
        toolbarBurgerView = view.findViewById(R.id.toolbarBurgerImageView)
        toolbarBurgerHolder = view.findViewById(R.id.toolbarBurgerHolder)

        toolbarBackButtonView = view.findViewById(R.id.toolbarBackButtonImageView)
        toolbarBackButtonHolder = view.findViewById(R.id.toolbarBackButtonHolder)

        toolbarMapImageView = view.findViewById(R.id.toolbarMapImageView)
        toolbarMapHolder = view.findViewById(R.id.toolbarMapHolder)

        toolbarListImageView = view.findViewById(R.id.toolbarListImageView)
        toolbarListHolder = view.findViewById(R.id.toolbarListHolder)

        toolbarSearchView = view.findViewById(R.id.toolbarSearchImageView)
        toolbarSearchHolder = view.findViewById(R.id.toolbarSearchHolder)

        toolbarFilterView = view.findViewById(R.id.toolbarFilterImageView)
        toolbarFilterHolder = view.findViewById(R.id.toolbarFilterHolder)

        toolbarTitleTextView = view.findViewById(R.id.toolbarTitleTextView)

        toolbarCancelTextView = view.findViewById(R.id.idCancelReservation)

        toolbarAddCardImageView = view.findViewById(R.id.toolbarAddCardImageView)
        toolbarCardsImageView = view.findViewById(R.id.toolbarCardsImageView)

        if(toolbarSearchHolder != null) {
            toolbarSearchHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = weakActivity.get()
                    activity?.toggleSearch()
                }
            })
        }

        if(toolbarFilterHolder != null) {
            toolbarFilterHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = weakActivity.get()
                    activity?.toggleFilter()
                }
            })
        }

        if(toolbarMapHolder != null) {
            toolbarMapHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = weakActivity.get()
                    activity?.toggleMap()
                }
            })
        }

        if (toolbarListHolder != null) {
            toolbarListHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = weakActivity.get()
                    // The list button does the same as Back, so it returns to whatever screen lies
                    // behind it.
                    activity?.onBackPressed()
                }
            })
        }

        if (toolbarBurgerHolder != null) {
            toolbarBurgerHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    drawerLayout.openDrawer(GravityCompat.START)
                }
            })
        }

        if (toolbarBackButtonHolder != null) {
            toolbarBackButtonHolder!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = weakActivity.get()
                    activity?.onBackPressed()

                }
            })
        }

        if (toolbarCardsImageView != null) {
            toolbarCardsImageView!!.setOnClickListener {
                // Without a network, isInternetAvailable has already closed the drawer and shown
                // an error, so the tap does nothing more.
                if (!isInternetAvailable()) return@setOnClickListener

                openCardsFragment()
            }
        }

        if (toolbarAddCardImageView != null) {
            toolbarAddCardImageView!!.setOnClickListener {
                if (!isInternetAvailable()) return@setOnClickListener

                openAddCardsFragment()
            }
        }
    }


    private fun openCardsFragment() {
        val activity = weakActivity.get()
        activity?.onCardToolBarPressedListener?.invoke()
    }

    private fun openAddCardsFragment() {
        val activity = weakActivity.get()
        activity?.onAddCardToolBarPressedListener?.invoke()
    }
    //endregion

    //region Navigation item selection
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Read once here; the burger icon updates in the branches below use this value.
        val loggedIn = Api.instance.loggedIn

        when (item.itemId) {
            R.id.navActionAddStop -> {
                // Returns true without closing the drawer again, because isInternetAvailable
                // already closed it.
                if (!isInternetAvailable()) return true

                val activity = weakActivity.get()
                activity?.addNewStation()

                toolbarBurgerView?.setImageResource(if (!loggedIn) R.drawable.menu1 else R.drawable.menu2)
            }
            R.id.navBalance -> {
                if (!isInternetAvailable()) return true

                val activity = weakActivity.get()
                activity?.addBalanceFragment(false)

                toolbarBurgerView?.setImageResource(if (!loggedIn) R.drawable.menu1 else R.drawable.menu2)
            }
            R.id.navChargeHistory -> {
                if (!isInternetAvailable()) return true

                val activity = weakActivity.get()
                activity?.addChargeHistory()

                toolbarBurgerView?.setImageResource(if (!loggedIn) R.drawable.menu1 else R.drawable.menu2)
            }
            // The only item that needs no network check apart from login.
            R.id.navChargePlaces -> {
                val activity = weakActivity.get()
                activity?.showStops()

                toolbarBurgerView?.setImageResource(if (!loggedIn) R.drawable.menu1 else R.drawable.menu2)
            }
            R.id.navFilterCity -> {
                if (!isInternetAvailable()) return true

                val activity = weakActivity.get()
                activity?.showNavFilterCity()

                toolbarBurgerView?.setImageResource(if (!loggedIn) R.drawable.menu1 else R.drawable.menu2)
            }
            R.id.navLogin -> {
                if (weakActivity.get() != null) {
                    if (Api.instance.loggedIn) {
                        val activity = weakActivity.get()

                        // Logging out is skipped while a reservation or charging is shown
                        if (activity != null && !activity.showReservationOrCharging()) {
                            logOut()

                            weakActivity.get()?.addFragment(StopsFragment.newInstance())

                            SnackBar.instance.showLongerDuration("Sėkmingai atsijungėte")
                        }
                    } else {
                        requestLogin()
                    }

                }
            }
            R.id.navSettings -> {
                if (!isInternetAvailable()) return true

                val activity = weakActivity.get()
                activity?.addSettingsFragment()

                // Always sets menu1 here, whatever the login state, unlike the other branches.
                toolbarBurgerView?.setImageResource(R.drawable.menu1)
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the item as selected, even for the early returns above.
        return true
    }

    private fun isInternetAvailable(): Boolean {
        // Closes the drawer and shows the no-internet error as a side effect, so callers only need
        // to stop.
        val available = Utils.isNetworkAvailable(weakActivity.get())
        if (!available) {
            drawerLayout.closeDrawer(GravityCompat.START)
            SnackBar.instance.showError(R.string.no_internet)
        }

        return available
    }
    //endregion

    fun requestLogin() {
        val activity = weakActivity.get()
        if (activity != null) {
            val intent = LoginActivity.newInstace(activity)
            // The result arrives in onActivityresult under LOGIN_REQUEST, which MainActivity is
            // expected to forward.
            activity.startActivityForResult(intent, LOGIN_REQUEST)
        }
    }

    fun setupNavigationBar(title: String?, vararg options: ToolbarOption) {
        // Hides everything first, so that only the options passed in stay visible and nothing
        // remains from the previous screen.
        hideAllToolbarElements()
        showTitle(title)
        showToolbarElements(*options)
    }

    fun cancelReservation(reservationId: Int?) {
        // Only sets the click listener; nothing is cancelled until the cancel text is tapped. A
        // null reservationId throws at that moment because of the !!.
        toolbarCancelTextView?.setOnClickListener {
            Api.instance.cancelReservation(reservationId!!) {
                SnackBar.instance.showError("Rezervacija atšaukta")
                stopUpdatingReservationOrCharging()

                weakActivity.get()?.onBackPressed()
            }
        }
    }

    private fun showToolbarElements(vararg options: ToolbarOption) {
        for (option in options) {
            // The when maps each option to its view; views missing from the layout are null and
            // are skipped by the safe call.
            when (option) {
                ToolbarOption.BACK -> toolbarBackButtonHolder
                ToolbarOption.BURGER -> toolbarBurgerHolder
                ToolbarOption.MAP -> toolbarMapHolder
                ToolbarOption.LIST -> toolbarListHolder
                ToolbarOption.FILTER -> toolbarFilterHolder
                ToolbarOption.SEARCH -> toolbarSearchHolder
                ToolbarOption.CANCEL -> toolbarCancelTextView
                ToolbarOption.ADD_BANK_CARD -> toolbarAddCardImageView
                ToolbarOption.CARDS -> toolbarCardsImageView
            }?.also { it.visibility = View.VISIBLE }
        }
    }

    private fun hideAllToolbarElements() {
        toolbarTitleTextView?.visibility = View.GONE
        toolbarSearchHolder?.visibility = View.GONE
        toolbarFilterHolder?.visibility = View.GONE
        toolbarBurgerHolder?.visibility = View.GONE
        toolbarMapHolder?.visibility = View.GONE
        toolbarListHolder?.visibility = View.GONE
        toolbarBackButtonHolder?.visibility = View.GONE
        toolbarCancelTextView?.visibility = View.GONE
        toolbarAddCardImageView?.visibility = View.GONE
        toolbarCardsImageView?.visibility = View.GONE
    }

    private fun showTitle(title: String?) {
        // A null title hides the view; an empty string still shows it.
        toolbarTitleTextView?.visibility = if (title == null) View.GONE else View.VISIBLE
        toolbarTitleTextView?.text = title
    }

    fun updateMenuIcon(showBurger: Boolean) {
        // menu1 is shown when showBurger is set or the user is signed out; menu2 only for a
        // signed-in user without showBurger.
        toolbarBurgerView?.setImageResource(
                if (showBurger || !Api.instance.loggedIn)
                    R.drawable.menu1
                else
                    R.drawable.menu2
        )
    }

    fun onActivityresult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for the login request reruns setup, so the menu follows the new login state;
        // the success snackbar is shown only for RESULT_OK.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val activity = weakActivity.get()
                if (activity != null) {
                    SnackBar.instance.showCustomSnack(activity.getString(R.string.login_success_snack))
                }
            }

            val activity = weakActivity.get()
            if (activity != null) {
                setup(activity)
            }
        }

    }

    fun logOut() {
        val activity = weakActivity.get()
        activity?.let {
            if (jobSheduler != null) {
                jobSheduler!!.cancel()
            }

            // Logs out before setup, so setup reads loggedIn as false and hides the signed-in
            // items.
            Api.instance.logOut(it)
            setup(it)
        }
    }

    internal fun View.hideKeyboard() {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token; flag 0 hides the keyboard whichever way it was opened.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    companion object {
        private val TAG = "NavigationDrawerController"
    }
}
