/*
 * Robolectric tests of the account flows against the fake backend from AppTest: login by e-mail
 * and by phone, logout, registration, password reset and password change. Each flow runs through
 * the real activities and fragments. A test seeds users with backend.addUser and taps the real
 * buttons. It then waits with waitUntil or waitForSnackbar for the asynchronous reply before
 * checking on-screen text, stored settings or a direct service call. loginWorks checks what the
 * backend accepts without going through the UI.
 */
package lt.zalrovio.autopildyk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import lt.zalrovio.autopildyk.activities.LoginActivity
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.requests.LoginRequest
import lt.zalrovio.autopildyk.fragments.LoginFragment
import lt.zalrovio.autopildyk.fragments.PasswordResetSuccessFragment
import lt.zalrovio.autopildyk.helpers.SettingsController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AccountTest : AppTest() {

    /**
     * Sets the text of each EditText found under root by its id. If an id is missing under root,
     * the setText call throws.
     */
    private fun fill(root: View, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> root.findViewById<EditText>(id).setText(text) }

    private fun loginWorks(password: String): Boolean {
        // Calls the service directly, skipping the UI, to see which password the backend now
        // accepts. An error code of 0 counts as success.
        return service.login(LoginRequest(EMAIL, "", password)).execute().body()!!.error == 0
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun topLogin(activity: LoginActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().last().requireView()

    @Test
    fun loginByEmailFromDrawerThenLogout() {
        backend.addUser(EMAIL, PHONE, PASSWORD)
        val main = startApp()
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        main.navigationController.onNavigationItemSelected(menu.findItem(R.id.navLogin))
        // The drawer's login item starts LoginActivity for a result. Its intent is reused here to
        // build that activity.
        val request = shadowOf(main).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        fill(topLogin(login), R.id.userNameEditText to EMAIL, R.id.userPasswordEditText to PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        // The login screen finishes itself after a successful login. The test then hands the
        // result back to the main activity by hand with receiveResult.
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Atsijungti", menu.findItem(R.id.navLogin).title.toString())
        assertEquals(EMAIL, SettingsController.load("email", null, main))

        // A second tap on the same menu item now logs out. The test then checks the Api state, the
        // item's title and the stored password.
        main.navigationController.onNavigationItemSelected(menu.findItem(R.id.navLogin))
        waitForSnackbar(main, "Sėkmingai atsijungėte")
        assertFalse(Api.instance.loggedIn)
        assertEquals("Prisijungti", menu.findItem(R.id.navLogin).title.toString())
        assertNull(SettingsController.load("password", null, main))
    }

    @Test
    fun loginRefusesEmptyFieldsWrongPasswordAndNoBackendThenAcceptsPhone() {
        backend.addUser(EMAIL, PHONE, PASSWORD)
        val login = loginScreen()
        login.findViewById<View>(R.id.loginButton).performClick()
        waitForSnackbar(login, login.getString(R.string.login_please_fill_all_fields))

        fill(topLogin(login), R.id.userNameEditText to EMAIL, R.id.userPasswordEditText to "neteisingas")
        login.findViewById<View>(R.id.loginButton).performClick()
        waitForSnackbar(login, "Neteisingas el. pašto adresas, telefono numeris arba slaptažodis")
        assertFalse(login.isFinishing)

        fill(topLogin(login), R.id.userNameEditText to PHONE, R.id.userPasswordEditText to PASSWORD)
        // offline makes the fake backend unreachable. The message is matched only by its prefix.
        backend.offline = true
        login.findViewById<View>(R.id.loginButton).performClick()
        waitUntil { snackbarTexts(login).any { it.startsWith("Šiai paslaugai reikalingas interneto ryšys") } }
        assertFalse(login.isFinishing)

        // The same filled form is retried with the backend reachable again, and the phone number
        // is accepted in the user name field.
        backend.offline = false
        login.findViewById<View>(R.id.loginButton).performClick()
        waitUntil { login.isFinishing }
        assertEquals(PHONE, SettingsController.load("phone", null, login))
        // No e-mail is stored, so the login screen opened again shows the phone.
        assertEquals(PHONE, topLogin(loginScreen()).findViewById<EditText>(R.id.userNameEditText).text.toString())
        // Rebuilt by the system, as when the phone is turned, it still holds one login form.
        val turned = Robolectric.buildActivity(LoginActivity::class.java).setup().recreate().get()
        // recreate() rebuilds the activity from its saved state. A count of 1 shows the login form
        // was restored, not added a second time.
        assertEquals(1, turned.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().size)
    }

    private fun registrationForm(login: LoginActivity): View {
        topLogin(login).findViewById<View>(R.id.registrationButton).performClick()
        // Two fragments means the registration form now sits over the login form.
        waitUntil { login.supportFragmentManager.fragments.size == 2 }
        // The form ignores taps within a second of boot time; a device has been up longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // registrationFragment is a LoginActivity property that the test reads directly.
        return login.registrationFragment.requireView()
    }

    @Test
    fun registrationReturnsToLoginPrefilled() {
        val login = loginScreen()
        val form = registrationForm(login)
        // Eight digits with no prefix are accepted here, while the next test shows nine digits
        // starting with 8 being refused.
        fill(form, R.id.userNameEditText to EMAIL, R.id.userPhoneEditText to "61234567",
            R.id.userPasswordEditText to PASSWORD, R.id.userPasswordRepeatEditText to PASSWORD)
        form.findViewById<CheckBox>(R.id.privacyCheckBox).isChecked = true
        form.findViewById<View>(R.id.registerButton).performClick()
        // A second LoginFragment appears only after registration succeeds, and it comes filled in
        // with the new credentials.
        waitUntil { login.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().size == 2 }
        assertEquals(EMAIL, topLogin(login).findViewById<EditText>(R.id.userNameEditText).text.toString())
        assertEquals(PASSWORD, topLogin(login).findViewById<EditText>(R.id.userPasswordEditText).text.toString())
        // Confirms that the account exists on the backend, not just in the form.
        assertTrue(loginWorks(PASSWORD))
    }

    @Test
    fun registrationRefusesMismatchPhoneWith8UntickedPrivacyAndTakenEmail() {
        // The e-mail is already taken, registered under another phone number, so the last attempt
        // can fail only on the e-mail.
        backend.addUser(EMAIL, "+37069999999", PASSWORD)
        val login = loginScreen()
        val form = registrationForm(login)
        // Each later step fixes the previous error and leaves the next one, so the refusals are
        // checked in order: passwords that do not match, phone format, privacy box and taken
        // e-mail.
        fill(form, R.id.userNameEditText to EMAIL, R.id.userPhoneEditText to "61234567",
            R.id.userPasswordEditText to PASSWORD, R.id.userPasswordRepeatEditText to "kitas123")
        form.findViewById<View>(R.id.registerButton).performClick()
        waitForSnackbar(login, "Slaptažodžiai nesutampa")

        fill(form, R.id.userPasswordRepeatEditText to PASSWORD, R.id.userPhoneEditText to "861234567")
        form.findViewById<View>(R.id.registerButton).performClick()
        waitForSnackbar(login, "Prašome įvesti telefono numerį pradedant +370")

        fill(form, R.id.userPhoneEditText to "61234567")
        form.findViewById<View>(R.id.registerButton).performClick()
        waitForSnackbar(login, login.getString(R.string.registration_snack_checkbox_required))

        form.findViewById<CheckBox>(R.id.privacyCheckBox).isChecked = true
        form.findViewById<View>(R.id.registerButton).performClick()
        waitForSnackbar(login, "Vartotojas su šiuo el. pašto adresu jau užregistruotas")
        // Still one login form, because no registration succeeded.
        assertEquals(1, login.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().size)
    }

    @Test
    fun passwordResetRefusesEmptyAndUnknownThenShowsSuccess() {
        backend.addUser(EMAIL, PHONE, PASSWORD)
        val login = loginScreen()
        topLogin(login).findViewById<View>(R.id.passwordResetButton).performClick()
        waitUntil { login.supportFragmentManager.fragments.size == 2 }
        val form = login.resetPasswordFragment.requireView()
        // The first tap is made with the field empty, and no reply is awaited for it.
        form.findViewById<View>(R.id.resetPasswordButton).performClick()
        fill(form, R.id.userNameEditText to "nezinomas@pastas.lt")
        form.findViewById<View>(R.id.resetPasswordButton).performClick()
        waitForSnackbar(login, "Vartotojas nerastas")
        // For an unknown user the success screen must not appear.
        assertTrue(login.supportFragmentManager.fragments.none { it is PasswordResetSuccessFragment })

        fill(form, R.id.userNameEditText to EMAIL)
        form.findViewById<View>(R.id.resetPasswordButton).performClick()
        waitUntil { login.supportFragmentManager.fragments.any { it is PasswordResetSuccessFragment } }
    }

    private fun changePasswordForm(main: MainActivity) {
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        main.navigationController.onNavigationItemSelected(menu.findItem(R.id.navSettings))
        // The settings screen fills in asynchronously, so each step waits for the next view to
        // exist before tapping it.
        waitUntil { main.findViewById<View>(R.id.constraintLayoutChangePassword) != null }
        main.findViewById<View>(R.id.constraintLayoutChangePassword).performClick()
        waitUntil { main.findViewById<View>(R.id.changePasswordButton) != null }
    }

    @Test
    fun changePasswordFromSettings() {
        val main = startLoggedIn()
        changePasswordForm(main)
        // The decor view is the root that holds the form's fields inside MainActivity.
        fill(main.window.decorView, R.id.oldPassEditText to PASSWORD, R.id.newPassEditText to "naujas12", R.id.newPassRepeatEditText to "naujas12")
        main.findViewById<View>(R.id.changePasswordButton).performClick()
        waitForSnackbar(main, main.getString(R.string.change_password_success_title))
        assertTrue(loginWorks("naujas12"))

        // Left before the reply: the change is still made and told.
        waitUntil { main.getString(R.string.change_password_success_title) !in snackbarTexts(main) }
        changePasswordForm(main)
        fill(main.window.decorView, R.id.oldPassEditText to "naujas12", R.id.newPassEditText to "naujas13", R.id.newPassRepeatEditText to "naujas13")
        main.findViewById<View>(R.id.changePasswordButton).performClick()
        leaveAtOnce(main)
        // Polls the backend directly until the new password works, then still expects the success
        // snackbar.
        waitUntil { loginWorks("naujas13") }
        waitForSnackbar(main, main.getString(R.string.change_password_success_title))
    }

    @Test
    fun changePasswordRefusesMismatchAndWrongOldPassword() {
        val main = startLoggedIn()
        changePasswordForm(main)
        fill(main.window.decorView, R.id.oldPassEditText to PASSWORD, R.id.newPassEditText to "naujas12", R.id.newPassRepeatEditText to "naujas13")
        main.findViewById<View>(R.id.changePasswordButton).performClick()
        waitForSnackbar(main, main.getString(R.string.change_password_repeat_does_not_match))

        // Now only the old password is wrong, and the repeat matches the new password.
        fill(main.window.decorView, R.id.oldPassEditText to "neteisingas", R.id.newPassRepeatEditText to "naujas12")
        main.findViewById<View>(R.id.changePasswordButton).performClick()
        waitForSnackbar(main, "Neteisingas dabartinis slaptažodis")
        // Neither refused attempt changed the stored password.
        assertTrue(loginWorks(PASSWORD))
    }
}
