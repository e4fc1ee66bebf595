/*
 * Hosts the sign-in screens as fragments stacked in one container. On first creation it prefills
 * the login screen from stored settings. On every creation it points the snackbar helper at this
 * activity's root layout. Each public add method builds a fragment, keeps it in its field and adds
 * it on top of the container. Every screen except the login screen goes on the back stack, so Back
 * removes it and shows the screen still underneath.
 */
package lt.zalrovio.autopildyk.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.fragments.LoginFragment
import lt.zalrovio.autopildyk.fragments.PasswordResetSuccessFragment
import lt.zalrovio.autopildyk.fragments.RegistrationFragment
import lt.zalrovio.autopildyk.fragments.ResetPasswordFragment
import lt.zalrovio.autopildyk.fragments.TextFragment
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar

class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds the explicit intent that starts this activity; it carries no extras.
         */
        fun newInstace(context: Context): Intent = Intent(context, LoginActivity::class.java)
    }

    /**
     * Each field is set only when its add method runs, so reading it earlier throws
     * UninitializedPropertyAccessException. After a recreation the fields start unset even though
     * the restored fragments are on screen.
     */
    lateinit var loginFragment: LoginFragment
    lateinit var registrationFragment: RegistrationFragment
    lateinit var resetPasswordFragment: ResetPasswordFragment
    lateinit var resetPasswordSuccessFragment: PasswordResetSuccessFragment
    lateinit var textFragment: TextFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // A stored email takes priority over a stored phone. Whichever is found prefills the login
        // field; if neither is stored, the field starts empty. A recreated activity keeps the login
        // screen it restores.
        val login = SettingsController.load("email", null, this)
            ?: SettingsController.load("phone", null, this)
        if (savedInstanceState == null) addLoginFragment(login ?: "", "")
        // This runs again on recreation, so the snackbar always targets the current root view
        // rather than one from a destroyed activity.
        SnackBar.getInstance().initialise(findViewById<CoordinatorLayout>(R.id.loginActivityRootView))
    }

    fun addLoginFragment(userName: String, userPassword: String) {
        loginFragment = LoginFragment.newInstance(userName, userPassword)
        val transaction = supportFragmentManager.beginTransaction()
        // This fragment is not put on the back stack, so it is the base screen and Back from it
        // leaves the activity.
        transaction.add(R.id.fragmentHolder, loginFragment, "")
        transaction.commit()
    }

    fun addRegistrationFragment() {
        registrationFragment = RegistrationFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added, not replaced, so the screen below stays in the container and
        // shows again when Back pops this entry.
        transaction
            .add(R.id.fragmentHolder, registrationFragment, "")
            .addToBackStack(null)
        // The commit is asynchronous, and committing after state has been saved throws
        // IllegalStateException.
        transaction.commit()
    }

    fun addResetPasswordFragment() {
        resetPasswordFragment = ResetPasswordFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.fragmentHolder, resetPasswordFragment, "")
            .addToBackStack(null)
        transaction.commit()
    }

    fun addResetPasswordSuccessFragment() {
        resetPasswordSuccessFragment = PasswordResetSuccessFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.fragmentHolder, resetPasswordSuccessFragment, "")
            .addToBackStack(null)
        transaction.commit()
    }

    /**
     * A null text is passed through to the fragment unchanged.
     */
    fun addTextFragment(text: String?) {
        textFragment = TextFragment.newInstance(text, true)
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.fragmentHolder, textFragment, "")
            .addToBackStack(null)
        transaction.commit()
    }
}
