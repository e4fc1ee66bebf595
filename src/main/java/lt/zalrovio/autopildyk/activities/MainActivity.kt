/*
 * Hosts the app's screens in one container, fragmentHolder, and sends every menu, toolbar and
 * callback action to the matching fragment. onCreate sets up the singletons, the drawer controller
 * and the Api link, then places StopsFragment. Most screens open through addFragment, which hides
 * the stop list under at most one other screen instead of removing it. A location listener shows a
 * greeting dialog near a station at most once a day, and onBackPressed pops the child back stacks
 * of known tagged fragments before the default back handling. The onResume flag, currentFragment
 * and the filter and loading fragment fields are shared between these methods.
 */
package lt.zalrovio.autopildyk.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.crashlytics.android.Crashlytics
import com.google.gson.reflect.TypeToken
import io.fabric.sdk.android.Fabric
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.AutopildykDatabaseController
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.models.City
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.fragments.AddNewStationFragment
import lt.zalrovio.autopildyk.fragments.BalanceMainFragment
import lt.zalrovio.autopildyk.fragments.BasicFragment
import lt.zalrovio.autopildyk.fragments.ChangePasswordFragment
import lt.zalrovio.autopildyk.fragments.ChargingFragment
import lt.zalrovio.autopildyk.fragments.CitySelectionFragment
import lt.zalrovio.autopildyk.fragments.EmptyOrdersTextFragment
import lt.zalrovio.autopildyk.fragments.FilterFragment
import lt.zalrovio.autopildyk.fragments.HelloStationDialogFragment
import lt.zalrovio.autopildyk.fragments.LoadingFragment
import lt.zalrovio.autopildyk.fragments.OrdersHistoryFragment
import lt.zalrovio.autopildyk.fragments.ReservationFragment
import lt.zalrovio.autopildyk.fragments.SettingsFragment
import lt.zalrovio.autopildyk.fragments.StopsFragment
import lt.zalrovio.autopildyk.fragments.StopsMapFragment
import lt.zalrovio.autopildyk.fragments.TextFragment
import lt.zalrovio.autopildyk.fragments.WebViewFragment
import lt.zalrovio.autopildyk.fragments.chargeCancelFragment.ChargeCancelFragment
import lt.zalrovio.autopildyk.fragments.chargeStartFragment.StopDetailsFragment
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.NavigationDrawerController
import lt.zalrovio.autopildyk.helpers.PermissionManager
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import java.util.Date
import java.util.HashMap

/**
 * Implements the greeting dialog's callback so that accepting it opens the station stored in
 * helloStation.
 */
class MainActivity : AppCompatActivity(), HelloStationDialogFragment.OnSelectionListener {
    //Fragments
    var filterFragment: FilterFragment? = null
    /**
     * Set by showLoading and removed by hideLoading after a delay; a second showLoading replaces
     * the reference, and the earlier overlay is no longer tracked.
     */
    var loadingFragment: LoadingFragment? = null
    /**
     * Assigned in onCreate; the delegating methods below throw
     * UninitializedPropertyAccessException if called before that.
     */
    lateinit var navigationController: NavigationDrawerController
    /**
     * Scanned on each location update for the first station whose getDistance result is under 20.
     */
    var stations: List<Station> = mutableListOf()
    /**
     * Kept for the activity's lifetime; other screens are added over it while it is hidden, so its
     * state survives navigation.
     */
    lateinit var stopsFragment: StopsFragment
    /**
     * Assigned at the end of onCreate, so the charge error setters must not run earlier.
     */
    lateinit var viewModel: MainActivityViewModel

    //Other
    var recurringDetailReference: String? = null
    /**
     * Creation time in milliseconds; hideLoading measures elapsed time from it.
     */
    var startTime: Long = 0
    var onCardToolBarPressedListener: (() -> Unit)? = null
    var onAddCardToolBarPressedListener: (() -> Unit)? = null

    /**
     * Created in onCreate; its answer decides in onRequestPermissionsResult whether location is
     * fetched.
     */
    lateinit var permissionManager: PermissionManager
    var helloStations : List<Station> = mutableListOf()

    /**
     * True between onResume and onPause; addFragment only switches back to the stop list while
     * this is true.
     */
    private var onResume = true

    override fun onResume() {
        super.onResume()
        onResume = true
        // Refreshes the stored card reference each time the screen returns to the foreground.
        getLastCardReference()
        LocationManager.getInstance().onResume(this)
    }

    override fun onPause() {
        super.onPause()
        onResume = false
        LocationManager.getInstance().onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is set up before anything else in onCreate can fail.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        startTime = Date().time


        // Runs after setContentView because SnackBar needs the loadingHolder view.
        initializeSingletons()


        navigationController = NavigationDrawerController(this, findViewById(R.id.navView), findViewById(R.id.toolbarView), findViewById(R.id.toolbar) ,findViewById(R.id.drawerLayout))

        //Add this activity to API singleton
        Api.getInstance().addMainActivity(this)
        // Must follow navigationController creation and precede permission requests, because
        // permission results reload stopsFragment.
        addStopsFragment()
        permissionManager = PermissionManager(this)
        // The outcome arrives in onRequestPermissionsResult.
        permissionManager.requestPermissions()

        //Hello Station Service
        if (stations != null)
            // Remembers the nearby station in helloStation so that onSelectedStationResult knows
            // what to open if the dialog is accepted.
            LocationManager.getInstance().locationChangeListener = { myLoc ->
                val nearStation = stations.firstOrNull { LocationManager.getInstance().getDistance(it.latitude!!, it.longitude!!, myLoc) < 20 }
                if (nearStation != null) {
                    helloStation = nearStation
                    showHelloStationDialogFragmentIfNeeded(nearStation)
                }
            }

        // The view model survives configuration changes, so the charge error flags set below
        // outlive a rotation.
        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)

    }


    /**
     * Stores the flag in the view model rather than in the activity.
     */
    fun setChargeStartError(chargeStartError: Boolean) {
        viewModel.chargeStartError.value = chargeStartError
    }

    fun setChargeStopError(chargeStopError: Boolean) {
        viewModel.chargeStopError.value = chargeStopError
    }

    /**
     * Rate-limits the dialog per station. Station ids map to the last show time in milliseconds,
     * saved under "dates". With a show at T, a fix at T+3h gives 10,800,000 < 86,400,000 and
     * returns early. The time is saved before the dialog is built, so even a null dialog counts as
     * shown.
     */
    private fun showHelloStationDialogFragmentIfNeeded(nearStation: Station) {
        val lastShownTime: HashMap<Int, Long> = SettingsController.loadArray("dates", HashMap(), object : TypeToken<HashMap<Int, Long>>() {}.type, this)
        val lastShowTime: Long? = lastShownTime[nearStation.id]
        Log.d("MainActivity", "lastShowTime: $lastShowTime")
        if (lastShowTime != null && System.currentTimeMillis() - lastShowTime < DELAY_BETWEEN_INFO_POPUP)
            return
        lastShownTime[nearStation.id] = System.currentTimeMillis()
        SettingsController.save("dates", lastShownTime, this)
        val dialog = HelloStationDialogFragment.newInstance(nearStation.addressToShow)
        dialog?.show(this@MainActivity.supportFragmentManager, "dialog12")
    }

    /**
     * Replaces the container content under the tag "StopDetailsFragment", which onBackPressed
     * looks up. The back stack entry lets back return to the previous screen.
     */
    private fun openStationDetails(station: Station) {
        val fragment = StopDetailsFragment.newInstance(station)
        val fragmentManager = supportFragmentManager
        fragmentManager?.beginTransaction()?.let {
            it.replace(R.id.fragmentHolder, fragment, "StopDetailsFragment")
            it.addToBackStack(null)
            it.commit()
        }
    }

    /**
     * All of these take the activity as context or view source, so they are called from onCreate.
     */
    private fun initializeSingletons() {
        //Initialize LocationManager
        LocationManager.initialize(this)
        AutopildykDatabaseController.initialize(this)
        FilterController.initialize(this)
        SnackBar.getInstance().initialise(findViewById(R.id.loadingHolder))
    }

    private fun addStopsFragment() {
        // A recreated activity keeps the stop list it restores.
        stopsFragment = supportFragmentManager.fragments.filterIsInstance<StopsFragment>().firstOrNull() ?: StopsFragment.newInstance()
        // On a fresh start the holder is empty, so addFragment adds the list without a back stack
        // entry. A restored list is already in the holder, so addFragment only reloads it.
        addFragment(stopsFragment)
    }

    /**
     * On every resume, an active reservation is reopened first; otherwise an active charging is.
     */
    override fun onPostResume() {
        super.onPostResume()

        showReservationOrCharging()
    }


    companion object {
        private val TAG = "MainActivity"

        fun newInstance(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /**
         * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
         */
        private const val DELAY_BETWEEN_INFO_POPUP = 1000 * 60 * 60 * 24
    }

    /**
     * Bypasses addFragment: the text screen is added on top without hiding the stop list. Plain
     * commit throws IllegalStateException if state has already been saved.
     */
    fun addTextFragment(text: String?) {
        val fm = supportFragmentManager.beginTransaction()
        fm.add(R.id.fragmentHolder, TextFragment.newInstance(text, false), "")
                .addToBackStack(null)
        fm.commit()
    }


    /**
     * Updated by addFragment to the fragment it last placed in fragmentHolder.
     */
    var currentFragment: Fragment? = null
    /**
     * The drawer closes first. The fragments found are then checked in a fixed order, and only the
     * first match is handled: its child back stack is popped, or, if empty, default back runs.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
            return
        }
        val emptyFragment = supportFragmentManager.findFragmentByTag("EmptyCards")
        val cardsFragment = supportFragmentManager.findFragmentByTag("CARDSFRAGMENT")
        val stopDetailsFragment = supportFragmentManager.findFragmentByTag("StopDetailsFragment")
        val balanceMainFragment = supportFragmentManager.findFragmentByTag("BalanceMainFragment")
        val settingsFragment = supportFragmentManager.findFragmentByTag(SettingsFragment.TAG)
        val fragmentCharging = supportFragmentManager.findFragmentByTag("ChargingFragment")
        val helloFragment = supportFragmentManager.findFragmentByTag("HelloFragment")
        if (stopDetailsFragment != null) {
            if (!stopDetailsFragment.childFragmentManager.popBackStackImmediate())
                super.onBackPressed()
            return
        }

        if (balanceMainFragment != null) {
            if (!balanceMainFragment.childFragmentManager.popBackStackImmediate())
                super.onBackPressed()
            return
        }

        if (emptyFragment != null) {
            if (!emptyFragment.childFragmentManager.popBackStackImmediate())
                super.onBackPressed()
            return
        }

        if (cardsFragment != null) {
            if (!cardsFragment.childFragmentManager.popBackStackImmediate())
                super.onBackPressed()
            return
        }


        if (settingsFragment != null) {
            if (!settingsFragment.childFragmentManager.popBackStackImmediate())
                super.onBackPressed()
            return
        }

        if (fragmentCharging != null) {
            if (!fragmentCharging.childFragmentManager.popBackStackImmediate()) {
                super.onBackPressed()
            }
            return
        }

        if (helloFragment != null) {
            // This fragment pops its own manager's back stack instead of a child stack.
            if (!helloFragment.fragmentManager?.popBackStackImmediate()!!) {
                super.onBackPressed()
            }
            return
        }

        // Nothing matched. If default back leaves the stop list in the holder, it is reloaded to
        // show current data.
        super.onBackPressed()
        Log.d("MainActivity", "onBackPressed else")
        if (supportFragmentManager.findFragmentById(R.id.fragmentHolder) is StopsFragment)
            stopsFragment.reload()
    }

    /**
     * Keeps the stored "detail" reference while it still matches a returned card. Otherwise it
     * stores the first card's reference, or "" when no cards come back. Stored "A" with cards [B,
     * C] saves B, while [A, B] keeps A.
     */
    fun getLastCardReference() {
        Api.getInstance().getCards("ZalrovioUABLT") {
            if (it.details != null && it.details.isNotEmpty()) {
                val previousRef = SettingsController.load("detail", null, this)
                        ?: ""
                for (item in it.details) {
                    if (item.recurringDetail.recurringDetailReference == previousRef) return@getCards
                }
                SettingsController.save("detail", it.details.first().recurringDetail.recurringDetailReference, this)
            } else {
                SettingsController.save("detail", "", this)
            }
        }
    }

    /**
     * Allows state loss, so removal also works while the activity is paused.
     */
    fun removeFragment(fragment: BasicFragment) {
        val fm = supportFragmentManager.beginTransaction()
        fm.remove(fragment)
        fm.commitAllowingStateLoss()
    }

    /**
     * Central screen switch, decided by what fragmentHolder currently shows. Stop list shown with
     * the list requested: reload only. Stop list shown with another screen requested: add it, hide
     * the list, push a back entry. Another screen shown with the list requested: while resumed,
     * remove that screen, show the list and pop its entry. Another screen shown with a different
     * class requested: the old one is removed and popped, the new one added over the hidden list
     * with a fresh entry. Same class: nothing happens. Empty holder: plain add.
     */
    fun addFragment(fragment: Fragment, tag: String? = null) {
        currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentHolder)
        val transaction = supportFragmentManager.beginTransaction()

        //Only for StopsFragment
        if (currentFragment is StopsFragment) {
            if (fragment is StopsFragment) {
                fragment.reload()
                return
            } else {
                transaction.addToBackStack(null)
                transaction.add(R.id.fragmentHolder, fragment, tag)
                transaction.hide(currentFragment!!)
                currentFragment = fragment
            }
        } else if (currentFragment != null) {
            if (fragment is StopsFragment) {
                if (onResume) {
                    transaction.remove(currentFragment!!)
                    transaction.show(fragment)
                    supportFragmentManager.popBackStack()
                }
            } else {
                if (currentFragment!!::class != fragment::class) {
                    Log.d("MainActivity", "addFragment with backstack $fragment")
                    transaction.add(R.id.fragmentHolder, fragment, tag)
                    // Committed as its own transaction so the old screen goes even though the new
                    // one is added in the main transaction below.
                    val removal = supportFragmentManager?.beginTransaction()
                    removal?.remove(currentFragment!!)
                    removal?.commitAllowingStateLoss()
                    supportFragmentManager.popBackStack()

                    transaction.hide(stopsFragment)
                    transaction.addToBackStack(null)
                    currentFragment = fragment
                } else {
                    return
                }
            }
        } else {
            Log.d("MainActivity", "addFragment without backstack $fragment")
            transaction.add(R.id.fragmentHolder, fragment, tag)
            currentFragment = fragment
        }
        // Allows state loss, because navigation can be triggered by callbacks after the state is
        // saved.
        transaction.commitAllowingStateLoss()
    }

    /**
     * A non-null filterFragment means the filter is open. It is added over the current screen
     * without going through addFragment. Closing it removes it and reloads the stop list.
     */
    fun toggleFilter() {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance()
            val supportFragmentManager = supportFragmentManager
            if (supportFragmentManager != null) {
                val mFragmentTransaction = supportFragmentManager.beginTransaction()
                if (mFragmentTransaction != null) {
                    mFragmentTransaction.add(R.id.fragmentHolder, filterFragment!!, FilterFragment.TAG)
                    mFragmentTransaction.addToBackStack(null)
                    mFragmentTransaction.commitAllowingStateLoss()
                }
            }
        } else {
            removeFragment(filterFragment!!)
            filterFragment = null
            stopsFragment.reload()
        }
    }

    /**
     * Uses the separate loadingHolder so the overlay does not disturb fragmentHolder navigation.
     */
    fun showLoading(description: String?) {
        loadingFragment = LoadingFragment.newInstance(description)
        val fm = supportFragmentManager.beginTransaction()
        fm.add(R.id.loadingHolder, loadingFragment!!, null)
        fm.commit()
    }

    /**
     * Keeps the overlay up until about three seconds after onCreate. At 500 ms elapsed, the
     * remaining time is 1500 and the delay 2500. At exactly 2000, the delay is 1000. Past 2000, it
     * is 1 ms. The fragment is read when the delay ends, so a later showLoading is the one
     * removed.
     */
    fun hideLoading() {
        val currentTime = Date().time - startTime
        val remainingTime: Long = 2000 - currentTime
        Handler().postDelayed({
            if (loadingFragment != null) {
                val supportFragmentManager = supportFragmentManager
                supportFragmentManager?.let {
                    supportFragmentManager.beginTransaction()?.let {
                        loadingFragment?.let { loads ->

                            it.remove(loads)
                            it.commitAllowingStateLoss()
                        }
                    }
                }
            }
        }, if (currentTime > 2000) 1 else remainingTime + 1000)

    }

    /**
     * Only when the manager reports success is a location fetched, with the stop list reloaded
     * once it arrives.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            LocationManager.getInstance().getLocation {
                stopsFragment.reload()
            }

        }
    }


    fun showNavFilterCity() {
        addFragment(CitySelectionFragment.newInstance())
    }

    /**
     * Brings the list forward if another screen is hiding it, so the new city is visible.
     */
    fun citySelected(city: City) {
        stopsFragment.citySelected(city)
        if (stopsFragment.isHidden)
            showStops()
    }

    /**
     * Passes the list's current stations. While a map is already in the holder, addFragment
     * ignores the call because the class matches.
     */
    fun toggleMap() {
        addFragment(StopsMapFragment.newInstance(stopsFragment.getStations()))
    }

    fun showStops() {
        addFragment(stopsFragment)
    }

    /**
     * Shows the list first so its search applies to a visible screen.
     */
    fun toggleSearch() {
        showStops()
        stopsFragment.toggleSearch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //On activity result is called before on resume, so the snackbar is taken back from LoginActivity
        SnackBar.getInstance().initialise(findViewById(R.id.loadingHolder))
        navigationController.onActivityresult(requestCode, resultCode, data)
        // Only the location settings request reloads the stop list. Every result is also forwarded
        // to the fragment currently in fragmentHolder.
        if (requestCode == LocationManager.REQUEST_CHECK_SETTINGS)
            stopsFragment.reload()
        // After the base forwarding, the result is also handed to the fragment shown in
        // fragmentHolder.
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentHolder)
        fragment?.onActivityResult(requestCode, resultCode, data)

    }

    fun setupNavigationBar(title: String? = null, vararg options: ToolbarOption) {
        navigationController.setupNavigationBar(title, *options)
    }

    fun provideReservationId(reservationId: Int?) {
        navigationController.cancelReservation(reservationId)
    }

    fun addNewStation() {
        addFragment(AddNewStationFragment.newInstance())
    }

    fun addChargeCancelFragment(charging: Charging) {
        addFragment(ChargeCancelFragment.newInstance(charging))
    }

    fun addBalanceFragment(showCards: Boolean) {
        // This tag lets onBackPressed route back presses into its child stack.
        addFragment(BalanceMainFragment.newInstance(showCards), "BalanceMainFragment")
    }

    fun addChangePasswordFragment() {
        addFragment(ChangePasswordFragment.newInstance())
    }

    fun addSettingsFragment() {
        addFragment(SettingsFragment.newInstance(), SettingsFragment.TAG)
    }

    fun addWebViewFragment(url: String) {
        addFragment(WebViewFragment.newInstance(url))
    }

    fun openReservation(reservation: Reservation, station: Station? = null) {
        addFragment(ReservationFragment.newInstance(reservation, station))
    }

    fun openCharging(charging: Charging) {
        // The tag matches the one onBackPressed looks for.
        addFragment(ChargingFragment.newInstance(charging), "ChargingFragment")
    }

    fun addChargeHistory() {
        // Uses the balance the drawer controller last stored.
        addFragment(OrdersHistoryFragment.newInstance(navigationController.lastBalance))
    }

    fun addEmptyHistory() {
        addFragment(EmptyOrdersTextFragment.newInstance())
    }

    /**
     * A call with no arguments resolves to this overload, not the one above, since Kotlin prefers
     * the candidate needing no default values.
     */
    fun setupNavigationBar() {
        navigationController.setup(this)
    }

    /**
     * Returns true if a screen was opened; a reservation takes priority over charging.
     */
    fun showReservationOrCharging(): Boolean {
        val reservation = navigationController.currentReservation
        if (reservation != null) {
            openReservation(reservation)
            return true
        }
        val charging = navigationController.currentCharging
        if (charging != null) {
            openCharging(charging)
            return true
        }
        return false
    }

    fun updateReservations() {
        navigationController.updateReservationOrChargingStatus()
    }


    /**
     * Retry only reloads when the caller is the stop list; for any other fragment it just
     * dismisses the dialog.
     */
    fun networkUnavailable(fragment: BasicFragment) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Pirmą kartą paleidžiant programėlę būtinas interneto ryšys \n(Internet connection required)")
        builder.setPositiveButton("Retry", { dialog, _ ->
            dialog.dismiss()
            if (fragment is StopsFragment) {
                fragment.reload()
            }
        })
        val dialog = builder.create()
        dialog?.show()
    }

    fun logout() {
        navigationController.logOut()
    }

    fun requestLogin() {
        navigationController.requestLogin()
    }

    fun stopUpdatingReservationOrCharging() {
        navigationController.stopUpdatingReservationOrCharging()
    }


    /**
     * Set by the location listener; if still null when the dialog is accepted, nothing opens.
     */
    private var helloStation: Station? = null

    /**
     * Only ACCEPT acts; any other result leaves the current screen as it is.
     */
    override fun onSelectedStationResult(result: HelloStationDialogFragment.RESULT) {
        when(result) {
            HelloStationDialogFragment.RESULT.ACCEPT -> openStationDetails(helloStation ?: return)
            else -> {}
        }
    }




}
