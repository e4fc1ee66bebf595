package lt.zalrovio.autopildyk.api

import android.content.Context
import java.io.File
import java.lang.ref.WeakReference
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.models.AppSettings
import lt.zalrovio.autopildyk.api.models.Balance
import lt.zalrovio.autopildyk.api.models.BankCard
import lt.zalrovio.autopildyk.api.models.Banks
import lt.zalrovio.autopildyk.api.models.CardsResponse
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.models.City
import lt.zalrovio.autopildyk.api.models.ErrorBody
import lt.zalrovio.autopildyk.api.models.Order
import lt.zalrovio.autopildyk.api.models.PaymentResult
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.api.models.StripeCard
import lt.zalrovio.autopildyk.api.models.StripePaymentIntent
import lt.zalrovio.autopildyk.api.responses.BasicResponse
import lt.zalrovio.autopildyk.fragments.AddCardFragment
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import okhttp3.ResponseBody
import org.json.JSONObject

class Api private constructor() {

    /**
     * A weak reference, so the singleton does not keep a destroyed activity alive. Every use must
     * handle get() returning null.
     */
    internal var weakReference: WeakReference<MainActivity>? = null
    var token: String? = null
    var finished: Int? = null

    var userId: Int? = null

    /**
     * Together these fields coordinate one shared relogin: the in-progress flag, whether the
     * current token last worked, and retries waiting for a new token.
     */
    private var updateTokenInProgress = false
    private var validToken = false
    private var tasksAfterTokenUpdated = arrayListOf<()->(Unit)>()


    fun addMainActivity(activity: MainActivity) {
        weakReference = WeakReference(activity)
    }

    fun getSettings(onResponse: (AppSettings) -> (Unit)) {
        ApiRaw.instance.getSettings(SettingsResponseHandler(this) { it?.let(onResponse) })
    }

    val loggedIn: Boolean
        get() = token != null

    fun getAllStations(
        onResult: (List<Station>) -> (Unit),
        onError: () -> (Unit)
    ) {
        // Without a reply the cached stations are used; only an empty cache reports onError.
        ApiRaw.instance.getAllStations(GetAllStationsHandler(onError, onResult))
    }

    fun getOrdersList(onResult: (List<Order>) -> (Unit)) {
        // A transport failure calls nothing; a reply without data gives an empty list.
        ApiRaw.instance.getOrdersList(token, OrdersResponseHandler(onResult))
    }

    fun resetPassword(email: String? = null, phone: String? = null, onComplete: () -> (Unit)) {
        ApiRaw.instance.resetPassword(email, phone, ResetPasswordResponseHandler(this, onComplete, email, phone))
    }

    fun changePassword(oldPassword: String, newPassword: String, onComplete: () -> (Unit)) {
        ApiRaw.instance.changePassword(token, oldPassword, newPassword, ChangePasswordHandler(this, onComplete, oldPassword, newPassword))
    }

    fun login(email: String? = null, phone: String? = null, password: String, onComplete: (Int) -> (Unit), onError: () -> (Unit), showError: Boolean = true) {
        ApiRaw.instance.login(email, phone, password, { response ->
            if (response?.body()?.error == 0) {
                token = response.body()?.data?.token
                userId = response.body()?.data?.id
                // Only a real token clears the in-progress flag and replays the queued retries. A
                // success response without a token leaves queued calls waiting.
                if (token != null) {
                    validToken = true
                    updateTokenInProgress = false
                    // The replay runs before clear(), so each queued retry runs exactly once.
                    tasksAfterTokenUpdated.forEach { it() }
                    tasksAfterTokenUpdated.clear()
                }

                // onComplete is skipped when the response has no user id, even though error was 0.
                userId?.let { onComplete(it) }
            } else {
                // A failed login also drops validToken, so a later 401 goes to logout instead of
                // looping into relogin.
                token = null
                validToken = false
                onError()
                if(showError) {
                    SnackBar.instance.showError(response?.body()?.errorMessage?:"")
                }
            }
        }, LoginErrorForwarder(onError), showError)
    }

    fun registration(email: String, phone: String, password: String, onComplete: () -> (Unit)) {
        ApiRaw.instance.registration(email, phone, password, RegistrationResponseHandler(this, onComplete, email, phone, password))
    }

    fun getBanks(onResponse: (Banks) -> (Unit)) {
        ApiRaw.instance.getBanks(token) { response ->
            isError(response.body(), { it?.let(onResponse) }, { getBanks(onResponse) })
        }
    }

    fun getStation(id: Int, longitude: Double, latitude: Double, onComplete: () -> (Unit)) {
        ApiRaw.instance.getStation(id, longitude, latitude) { StationResponseHandler(it); onComplete() }
    }

    fun getCities(
        latitude: Double,
        longitude: Double,
        searchQuery: String? = null,
        onResult: (List<City>) -> (Unit)
    ) {
        ApiRaw.instance.getCities(latitude, longitude, searchQuery, CitiesResponseHandler(this, onResult, latitude, longitude, searchQuery))
    }

    fun getCards(merchantAccount: String, onResult: (CardsResponse) -> (Unit)) {
        ApiRaw.instance.getCards(token, merchantAccount, CardsResponseHandler(this, onResult, merchantAccount))
    }

    fun checkout(
        returnUrl: String,
        amount: Int,
        recurringDetailReference: String,
        merchantAccount: String,
        onResponse: (String) -> (Unit)
    ) {
        // Error 422 means no usable card. The add-card page opens instead, and onResponse is not
        // called.
        ApiRaw.instance.checkout(
            token,
            returnUrl,
            amount,
            recurringDetailReference,
            merchantAccount,
            { response ->
                if(response?.body()?.error == 422) {
                    // Error 422: open the add card page so the user can enter card details
                    weakReference?.get()?.let { activity ->
                        activity.addFragment(AddCardFragment.newInstance())
                    }
                    SnackBar.instance.showError("Prašome įvesti kortelės duomenis")
                } else {
                    // toString() on a null resultCode yields the text "null", so onResponse always
                    // receives a string.
                    onResponse(response?.body()?.data?.resultCode.toString())
                }
            }
        )
    }

    fun addNewBankCard(
        returnUrl: String,
        merchantAccount: String,
        encryptedCardToken: String,
        onResponse: (String) -> (Unit),
        onFailure: (String?) -> (Unit)
    ) {
        // Refused cards pass the refusal to onFailure; otherwise the new card's recurring
        // reference goes to onResponse.
        ApiRaw.instance.addNewBankCard(
            token,
            returnUrl,
            merchantAccount,
            encryptedCardToken,
            AddNewBankCardHandler(this, onFailure, onResponse, returnUrl, merchantAccount, encryptedCardToken)
        )
    }

    fun addNewStation(image: File?, latitude: Double, longitude: Double, street: String, city: String, shortInfo: String, onResponse: (Boolean) -> (Unit)) {
        ApiRaw.instance.addNewStation(token, image, latitude, longitude, street, city, shortInfo, AddNewStationHandler(this, onResponse, image, latitude, longitude, street, city, shortInfo))
    }

    fun startReservation(outletId: Int, isFree: Boolean, onResult: (Reservation) -> (Unit)) {
        ApiRaw.instance.startReservation(token, outletId, isFree, StartReservationResponseHandler(this, onResult, outletId, isFree))
    }

    fun startCharging(outletId: Int, onResponse: (Charging?) -> (Unit)) {
        ApiRaw.instance.startCharging(token, outletId, StartChargingResponseHandler(this, onResponse, outletId))
    }

    fun cardPayment(card: BankCard, onResponse: (String?) -> (Unit)) {
        ApiRaw.instance.cardPayment(token, card, CardPaymentHandler(this, onResponse, card))
    }

    fun cardPaymentResult(
        payload: String,
        amount: Int,
        onResponse: (PaymentResult?) -> (Unit)
    ) {
        ApiRaw.instance.cardPaymentResult(token, payload, amount, CardPaymentResultHandler(this, onResponse, payload, amount))
    }

    fun getBalance(onResponse: (Balance) -> (Unit)) {
        ApiRaw.instance.getBalance(token, BalanceResponseHandler(this, onResponse))
    }

    fun updateReservation(onResult: (Reservation?) -> (Unit), onError: () -> (Unit)) {
        // Server error codes report null through onResult; onError covers transport failures.
        ApiRaw.instance.updateReservation(token, UpdateReservationResponseHandler(this, onResult, onError), UpdateReservationErrorHandler(onError))
    }

    fun updateCharging(onResult: (Charging?) -> (Unit)) {
        ApiRaw.instance.updateCharging(token, UpdateChargingResponseHandler(this, onResult))
    }

    fun cancelReservation(reservationId: Int, onComplete: () -> (Unit)) {
        ApiRaw.instance.cancelReservation(token, reservationId, CancelReservationHandler(this, onComplete, reservationId))
    }

    fun stopCharging(chargeId: Int, onResult: (Charging) -> (Unit)) {
        ApiRaw.instance.stopCharging(token, chargeId, StopChargingResponseHandler(this, onResult, chargeId))
    }

    fun addNewStripeCard(cardToken: String, onResponse: (StripeCard) -> Unit, onFailure: (ErrorBody) -> Unit) {
        ApiRaw.instance.addNewStripeCard(token, cardToken) { response ->
            val body = response?.body()
            val errorBody = response?.errorBody()
            // A null body means a non-success HTTP status. The details come from errorBody
            // instead.
            if(body == null) {
                val error = parseErrorBody(errorBody)
                onFailure(error)
            } else {
                onResponse(body.data as StripeCard)
            }
        }
    }

    fun getStripeCards(onFailure: (ErrorBody) -> Unit, onResponse: (MutableList<StripeCard>?) -> Unit) {
        ApiRaw.instance.getStripeCards(token) { response ->
            val body = response?.body()
            val errorBody = response?.errorBody()
            if(body == null) {
                val error = parseErrorBody(errorBody)
                onFailure(error)
            } else {
                onResponse(body.data as MutableList<StripeCard>?)
            }
        }
    }

    fun makeDefaultCard(paymentMethodId: String?, onFailure:(ErrorBody?) -> Unit) {
        ApiRaw.instance.makeDefaultCard(token, paymentMethodId) {
            val errorBody = it?.errorBody()
            // onFailure also reports success, by passing null, so callers must check for null
            // before treating the call as failed. No response at all is a failure too.
            if(errorBody != null || it == null) {
                val error = parseErrorBody(errorBody)
                onFailure(error)
            } else {
                // No errors
                onFailure(null)
            }
        }
    }

    fun createPaymentIntent(amount: Int, paymentMethodId: String, onFailure:(ErrorBody) -> Unit, onResponse: (StripePaymentIntent)->Unit) {
        ApiRaw.instance.createPaymentIntent(token, amount, paymentMethodId) { response ->
            val body = response?.body()
            val errorBody = response?.errorBody()
            if(body == null) {
                val error = parseErrorBody(errorBody)
                onFailure(error)
            } else {
                onResponse(body.data as StripePaymentIntent)
            }
        }
    }

    /**
     * Same contract as makeDefaultCard: onFailure(null) means the card was deleted.
     */
    fun deleteCard(paymentMethodId: String?, onFailure: (ErrorBody?) -> Unit) {
        ApiRaw.instance.deleteCard(token, paymentMethodId) {
            val errorBody = it?.errorBody()
            if(errorBody != null || it == null) {
                val error = parseErrorBody(errorBody)
                onFailure(error)
            } else {
                // No errors
                onFailure(null)
            }
        }
    }

    /**
     * Every call site routes its BasicResponse through this check. Error 0 hands data to
     * onValidToken. 401 and -111 mean the session token was rejected, and onUpdateToken is retried
     * once a fresh token exists. Any other code calls onError and, unless showError is false,
     * shows the server message or "Oops". With missingIsError, a missing body (an HTTP error
     * status) is such an error too.
     */
    internal fun <T> isError(response: BasicResponse<T>?, onValidToken: (T?) -> Unit, onUpdateToken: () -> Unit, onError: (() -> (Unit))? = null, showError: Boolean = true, missingIsError: Boolean = false) {
        // Otherwise a missing body still calls onValidToken, with null data, so callers that use
        // it?.let simply do nothing.
        if(response == null) {
            if (!missingIsError) onValidToken(null)
            else {
                onError?.invoke()
                if (showError) SnackBar.instance.showError("Oops")
            }
            return
        }
        when(response.error){
            401,-111 -> {
                token = null
                // The first rejection starts a relogin. Any rejection that arrives while that
                // relogin runs is queued here, so only one login request is in flight. login
                // replays the queue once it gets a token.
                if(updateTokenInProgress) {
                    // If update token task is running, wait until token is updated
                    tasksAfterTokenUpdated.add(onUpdateToken)
                } else if(validToken) {
                    // Token is valid, do relogin
                    validToken = false
                    // Set before relogin starts so that other requests failing in the meantime
                    // take the queue branch instead of starting another login.
                    updateTokenInProgress = true
                    relogin(UpdateTokenRetry(onUpdateToken))
                } else {
                    // Token could not be renewed, log the user out
                    weakReference?.get()?.logout()
                    // Reached when the token is not known to be valid and no relogin is running,
                    // so the user is logged out instead of being asked to log in again.
                    onError?.invoke()
                }
            }
            0 -> {
                // No errors
                onValidToken(response.data)
            }
            else ->  {
                onError?.invoke()
                if(showError) {
                    SnackBar.instance.showError(response.errorMessage?:"Oops")
                }
            }
        }
    }

    private fun parseErrorBody(errorBody: ResponseBody?): ErrorBody {
        // Reads the "data" object of the error JSON. When "data" is absent, or the body is missing
        // or not JSON, all three fields are null. For the example below this gives message "Your
        // card was declined.", declinedCode "generic_decline" and code 402.
        val data = runCatching { JSONObject(errorBody?.string() ?: "") }.getOrNull()?.optJSONObject("data")
        val message = data?.optString("message")
        val declinedCode = data?.optString("declined_code")
        val code = data?.optInt("code")
        return ErrorBody(message, declinedCode, code)

        // Example of {data} content:
        // "{\"data\":{\"message\":\"Your card was declined.\",\"declined_code\":\"generic_decline\",\"code\":402},\"error\":3,\"errorMessage\":\"Stripe payment error\"}".
    }

    fun logOut(context: Context) {
        // Only the password is removed from settings. email and phone stay, so relogin afterwards
        // has no stored password to send.
        SettingsController.save("password", null, context)
        token = null
    }

    /**
     * Logs in again with the credentials saved in settings. showError is false, so a background
     * relogin shows no snackbar. If the activity has already been collected, no login is attempted
     * and onResult never runs. A relogin that fails or can't start ends the relogin in progress,
     * so the next rejection logs the user out.
     */
    private fun relogin(onResult: ()->(Unit)) {
        weakReference?.get()?.let {
            val email = SettingsController.load("email", null, it)
            val phone = SettingsController.load("phone", null, it)
            val password = SettingsController.load("password", null, it) ?: ""
            login(email, phone, password, { onResult() }, { updateTokenInProgress = false }, false)
        } ?: run { updateTokenInProgress = false }
    }

    companion object {
        /**
         * A single shared instance, since token and relogin state must be common to all callers.
         */
        @JvmField
        val instance = Api()

        fun getInstance() = instance
    }
}
