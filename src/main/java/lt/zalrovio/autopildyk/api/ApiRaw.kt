/*
 * Gathers the app's backend calls into one shared client: a Retrofit service is built once in the
 * constructor with Gson JSON conversion and 120-second timeouts, and each public method builds its
 * request object, enqueues the call asynchronously and hands the Retrofit Response to a
 * caller-supplied lambda. Any HTTP answer, error statuses included, reaches that lambda unchanged,
 * so callers must check isSuccessful and body() themselves. Transport failures are handled per
 * method: some only show a snackbar and never call back, some call back with null, and a few take
 * an explicit error callback. The only shared state is the service and two fixed messages; most
 * methods take the caller's token and pass it on unchanged.
 */
package lt.zalrovio.autopildyk.api

import java.io.File
import java.util.concurrent.TimeUnit

import lt.zalrovio.autopildyk.api.models.BankCard
import lt.zalrovio.autopildyk.api.models.BankCardResult
import lt.zalrovio.autopildyk.api.requests.ChangePasswordRequest
import lt.zalrovio.autopildyk.api.requests.ChargeStartRequest
import lt.zalrovio.autopildyk.api.requests.ChargeStopRequest
import lt.zalrovio.autopildyk.api.requests.CheckoutRequest
import lt.zalrovio.autopildyk.api.requests.CityRequest
import lt.zalrovio.autopildyk.api.requests.ListCardsRequest
import lt.zalrovio.autopildyk.api.requests.LoginRequest
import lt.zalrovio.autopildyk.api.requests.MakeDefaultCardRequest
import lt.zalrovio.autopildyk.api.requests.NewStationRequest
import lt.zalrovio.autopildyk.api.requests.RecoverPasswordRequest
import lt.zalrovio.autopildyk.api.requests.RegisterRequest
import lt.zalrovio.autopildyk.api.requests.ReservationStartRequest
import lt.zalrovio.autopildyk.api.requests.ReservationStopRequest
import lt.zalrovio.autopildyk.api.requests.SaveCardDetailsRequest
import lt.zalrovio.autopildyk.api.requests.SaveStripeCardDetailsRequest
import lt.zalrovio.autopildyk.api.requests.StationRequest
import lt.zalrovio.autopildyk.api.requests.StripePaymentIntentRequest
import lt.zalrovio.autopildyk.api.responses.AllStationsResponse
import lt.zalrovio.autopildyk.api.responses.BalanceResponse
import lt.zalrovio.autopildyk.api.responses.BanksResponse
import lt.zalrovio.autopildyk.api.responses.BasicResponse
import lt.zalrovio.autopildyk.api.responses.CardsListResponse
import lt.zalrovio.autopildyk.api.responses.ChangePasswordResponse
import lt.zalrovio.autopildyk.api.responses.ChargeStartResponse
import lt.zalrovio.autopildyk.api.responses.ChargeStopResponse
import lt.zalrovio.autopildyk.api.responses.ChargeUpdateResponse
import lt.zalrovio.autopildyk.api.responses.CheckoutResponse
import lt.zalrovio.autopildyk.api.responses.CitiesResponse
import lt.zalrovio.autopildyk.api.responses.LoginResponse
import lt.zalrovio.autopildyk.api.responses.NewStationResponse
import lt.zalrovio.autopildyk.api.responses.OrdersResponse
import lt.zalrovio.autopildyk.api.responses.PaymentResultResponse
import lt.zalrovio.autopildyk.api.responses.PaymentSessionResponse
import lt.zalrovio.autopildyk.api.responses.ReservationStartResponse
import lt.zalrovio.autopildyk.api.responses.ReservationStopResponse
import lt.zalrovio.autopildyk.api.responses.ReservationUpdateResponse
import lt.zalrovio.autopildyk.api.responses.ResetPasswordResponse
import lt.zalrovio.autopildyk.api.responses.SettingsResponse
import lt.zalrovio.autopildyk.api.responses.StripeCardResponse
import lt.zalrovio.autopildyk.api.responses.StripeCardsListResponse
import lt.zalrovio.autopildyk.api.responses.StripePaymentIntentResponse
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.toBase64

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * Singleton client: the private constructor and the companion instance make sure the Retrofit
 * service and its OkHttp client are built once and shared by every caller of ApiRaw.instance.
 */
class ApiRaw private constructor() {

    /**
     * Retrofit-generated implementation of AutoPildykService, assigned once in init; every public
     * method asks it for a fresh Call, because a Retrofit Call can be enqueued only once and
     * cannot be reused between requests.
     */
    private val service: AutoPildykService

    /**
     * Message shown by most onFailure handlers; Retrofit calls onFailure for network errors,
     * timeouts and bodies Gson cannot parse, not for HTTP error statuses.
     */
    private val errorInternetMessage =
        "Šiai paslaugai reikalingas interneto ryšys.\nPrašome įgalinti interneto prieigą ir bandyti dar kartą"
    /**
     * Softer failure message used only by getCards and getStripeCards, which show it with the
     * longer snackbar duration and still call back with null.
     */
    private val errorInternetMessageMain =
        "Nėra interneto ryšio, todėl duomenys gali būti netikslūs"

    init {
        val okHttp = OkHttpClient.Builder()
        // All three limits are 120 seconds, so a stalled connect, read or write can take up to two
        // minutes before onFailure runs and the user sees any message.
        okHttp.readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
        val okHttpClient = okHttp.build()
        // The base URL comes from the system property autopildyk.api.url when it is set, else from
        // the built-in default; Retrofit requires a base URL ending in a slash, so an override
        // without one makes build() throw during construction of the singleton.
        val retrofit =
            Retrofit.Builder()
                .baseUrl(System.getProperty("autopildyk.api.url") ?: "https://api.evcharge.example:3000/api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()

        // Creating the service here, after the client and converter are set, means every endpoint
        // shares the same timeouts and JSON handling.
        service = retrofit.create(AutoPildykService::class.java)
    }

    /**
     * Fetches settings without a token. On transport failure only the snackbar appears and
     * onResponse is not called, so callers get no signal; an HTTP error still arrives as a
     * Response whose body() is null and whose errorBody() holds the payload.
     */
    fun getSettings(onResponse: (Response<SettingsResponse>) -> Unit) {
        val callSettings = service.getSettings()
        // enqueue runs the request on OkHttp's threads and, on Android, Retrofit delivers both
        // callbacks on the main thread, so the lambdas given to these methods may update views
        // directly.
        callSettings.enqueue(object : Callback<SettingsResponse> {
            override fun onResponse(
                call: Call<SettingsResponse>,
                response: Response<SettingsResponse>
            ) {
                onResponse.invoke(response)
            }

            override fun onFailure(call: Call<SettingsResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

        })
    }

    /**
     * Station list without a token; unlike getSettings, a failure is logged and reported as a null
     * response with no snackbar, which is why the lambda takes a nullable Response and the caller
     * decides how to present the missing data.
     */
    fun getAllStations(onResponse: (Response<AllStationsResponse>?) -> Unit) {
        val callAllStations = service.getAllStations()
        callAllStations.enqueue(object : Callback<AllStationsResponse> {
            override fun onFailure(call: Call<AllStationsResponse>, t: Throwable) {
                Timber.e("onFailure: $t")
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<AllStationsResponse>,
                response: Response<AllStationsResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Loads the user's orders through the service's reservation list endpoint; the same contract
     * as getAllStations applies, so null means the request never got an HTTP answer, while a
     * non-null Response may still carry an error status.
     */
    fun getOrdersList(
        token: String?,
        onResponse: (Response<OrdersResponse>?) -> Unit
    ) {
        val callOrdersList = service.getReservationList(token)
        callOrdersList.enqueue(object : Callback<OrdersResponse> {
            override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                Timber.e("onFailure: $t")
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<OrdersResponse>,
                response: Response<OrdersResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Both identifiers default to null and are copied unchanged into RecoverPasswordRequest;
     * nothing here requires that either one is given, so choosing between email and phone is left
     * to the caller and the server.
     */
    fun resetPassword(
        email: String? = null,
        phone: String? = null,
        onResponse: (Response<ResetPasswordResponse>) -> Unit
    ) {
        val request = RecoverPasswordRequest(email, phone)
        val passwordResetCall = service.recoverPassword(request)
        passwordResetCall.enqueue(object : Callback<ResetPasswordResponse> {
            override fun onFailure(call: Call<ResetPasswordResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ResetPasswordResponse>,
                response: Response<ResetPasswordResponse>
            ) {
                onResponse.invoke(response)
            }

        })
    }

    /**
     * Sends the old and new password with the token; a failure shows the snackbar only and
     * onResponse is not called, so the caller learns the outcome only from an HTTP answer.
     */
    fun changePassword(
        token: String?,
        oldPassword: String,
        newPassword: String,
        onResponse: (Response<ChangePasswordResponse>) -> Unit
    ) {
        val request = ChangePasswordRequest(oldPassword, newPassword)
        val passwordResetCall = service.changePassword(token, request)
        passwordResetCall.enqueue(object : Callback<ChangePasswordResponse> {
            override fun onFailure(call: Call<ChangePasswordResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ChangePasswordResponse>,
                response: Response<ChangePasswordResponse>
            ) {
                onResponse.invoke(response)
            }

        })
    }

    /**
     * The showErrorMessage flag picks the failure path: true, the default, shows the snackbar and
     * never calls onError; false skips the snackbar and calls onError. Exactly one of the two
     * happens per failure, and neither happens when any HTTP answer arrives, since those always go
     * to onResponse.
     */
    fun login(
        email: String? = null,
        phone: String? = null,
        password: String,
        onResponse: (Response<LoginResponse>) -> Unit,
        onError: () -> Unit,
        showErrorMessage: Boolean = true
    ) {
        // Either email or phone may be null; they are passed as-is with the password.
        val request = LoginRequest(email, phone, password)
        val loginCall = service.login(request)
        loginCall.enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                if (showErrorMessage)
                    showError(errorInternetMessage)
                else onError.invoke()
            }

            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Registration takes all three values as non-null, unlike login and resetPassword, and the
     * result carries no payload beyond the BasicResponse wrapper.
     */
    fun registration(
        email: String,
        phone: String,
        password: String,
        onResponse: (Response<BasicResponse<Unit>>) -> Unit
    ) {
        val request = RegisterRequest(email, phone, password)
        val callReg = service.registerUser(request)
        callReg.enqueue(object : Callback<BasicResponse<Unit>> {
            override fun onFailure(call: Call<BasicResponse<Unit>>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<BasicResponse<Unit>>,
                response: Response<BasicResponse<Unit>>
            ) {
                // Logs the parsed body; for an error status body() is null, so the log shows null
                // and the details are only in errorBody().
                Timber.d("${response.body()}")
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Returns the raw ResponseBody, so Gson does not parse this reply and the caller must read and
     * close the body itself.
     */
    fun getStation(
        id: Int,
        longitude: Double,
        latitude: Double,
        onResponse: (Response<ResponseBody>) -> Unit
    ) {
        // StationRequest takes longitude first, then latitude, then id, the reverse of this
        // method's order; both coordinates are Double, so a swapped pair would still compile and
        // send wrong positions.
        val request = StationRequest(longitude, latitude, id)
        val stationCall = service.getStation(request)
        stationCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * City lookup by position with an optional search text; searchQuery defaults to null and is
     * passed through unchanged.
     */
    fun getCities(
        latitude: Double,
        longitude: Double,
        searchQuery: String? = null,
        onResponse: (Response<CitiesResponse>) -> Unit
    ) {
        // CityRequest takes latitude before longitude, the opposite of StationRequest above, so
        // keep each call's argument order as it stands.
        val request = CityRequest(latitude, longitude, searchQuery)
        val stationCall = service.getCities(request)
        stationCall.enqueue(object : Callback<CitiesResponse> {
            override fun onFailure(call: Call<CitiesResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<CitiesResponse>,
                response: Response<CitiesResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Builds the checkout from the return URL, the amount, the stored card reference and the
     * merchant account, and sends it with the token.
     */
    fun checkout(
        token: String?,
        returnUrl: String,
        amount: Int,
        recurringDetailReference: String,
        merchantAccount: String,
        onResponse: (Response<CheckoutResponse>?) -> Unit
    ) {
        val request = CheckoutRequest(returnUrl, amount, recurringDetailReference, merchantAccount)
        val checkoutCall = service.checkout(token, request)
        checkoutCall.enqueue(object : Callback<CheckoutResponse> {
            // The only method whose failure handler does all three things: it shows its own fixed
            // message rather than errorInternetMessage, logs the throwable and calls back with
            // null, so the caller can still leave its waiting state.
            override fun onFailure(call: Call<CheckoutResponse>, t: Throwable) {
                showError("Pasitikrinkite sąskaitos balancą")
                Timber.e("onFailure: $t")
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<CheckoutResponse>,
                response: Response<CheckoutResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Lists saved cards for the given merchant account, wrapped in ListCardsRequest; on failure
     * the longer snackbar is shown and the lambda gets null.
     */
    fun getCards(
        token: String?,
        merchantAccount: String,
        onResponse: (Response<CardsListResponse>?) -> Unit
    ) {
        val request = ListCardsRequest(merchantAccount)
        val cardsCall = service.getCardsList(token, request)
        cardsCall.enqueue(object : Callback<CardsListResponse> {
            override fun onFailure(call: Call<CardsListResponse>, t: Throwable) {
                SnackBar.instance.showLongerDuration(errorInternetMessageMain)
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<CardsListResponse>,
                response: Response<CardsListResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Saves a card from an already encrypted token; a failure is silent here, with no snackbar and
     * no log, so showing anything is up to the caller when it receives null.
     */
    fun addNewBankCard(
        token: String?,
        returnUrl: String,
        merchantAccount: String,
        encryptedCardToken: String,
        onResponse: (Response<PaymentResultResponse>?) -> Unit
    ) {
        val request = SaveCardDetailsRequest(returnUrl, merchantAccount, encryptedCardToken)
        val saveCardCall = service.saveBankCard(token, request)
        saveCardCall.enqueue(object : Callback<PaymentResultResponse> {
            override fun onFailure(call: Call<PaymentResultResponse>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<PaymentResultResponse>,
                response: Response<PaymentResultResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }


    /**
     * Submits a user-proposed station with position, address and optional image and info; a
     * failure is silent and reported only as null.
     */
    fun addNewStation(
        token: String?,
        image: File?,
        latitude: Double,
        longitude: Double,
        street: String,
        city: String,
        shortInfo: String?,
        onResponse: (Response<NewStationResponse>?) -> Unit
    ) {
        // The image is sent inline as a JPEG data URI, that is the "data:image/jpeg;base64,"
        // prefix followed by the file's base64 text; without an image none is sent.
        val request = NewStationRequest(
            latitude, longitude, street, city, shortInfo, "",
            image?.let { "data:image/jpeg;base64," + it.toBase64() }
        )
        // Sent with the token like the other authenticated calls.
        val cardsCall = service.newStation(token, request)
        cardsCall.enqueue(object : Callback<NewStationResponse> {
            override fun onFailure(call: Call<NewStationResponse>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<NewStationResponse>,
                response: Response<NewStationResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Reserves an outlet with the token; failure shows the snackbar and does not call back.
     */
    fun startReservation(
        token: String?,
        outletId: Int,
        isFree: Boolean,
        onResponse: (Response<ReservationStartResponse>) -> Unit
    ) {
        // The boolean is sent as an integer flag: isFree true becomes 1, false becomes 0.
        val request = ReservationStartRequest(outletId, if (isFree) 1 else 0)
        val startCall = service.reservationStart(token, request)
        startCall.enqueue(object : Callback<ReservationStartResponse> {
            override fun onFailure(call: Call<ReservationStartResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ReservationStartResponse>,
                response: Response<ReservationStartResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Starts charging on the given outlet; only the outlet id goes into the request body.
     */
    fun startCharging(
        token: String?,
        outletId: Int,
        onResponse: (Response<ChargeStartResponse>) -> Unit
    ) {
        val request = ChargeStartRequest(outletId)
        val startCall = service.chargeStart(token, request)
        startCall.enqueue(object : Callback<ChargeStartResponse> {
            override fun onFailure(call: Call<ChargeStartResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ChargeStartResponse>,
                response: Response<ChargeStartResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }


    /**
     * Starts a recurring card payment and returns the payment session; failure shows the snackbar
     * only.
     */
    fun cardPayment(token: String?, bankCard: BankCard, onResponse: (Response<PaymentSessionResponse>) -> Unit) {
        // Sends a new BankCard built from the given card's seven fields, passed positionally,
        // rather than the argument itself.
        val request = BankCard(bankCard.merchantAccount, bankCard.channel, bankCard.countryCode, bankCard.shopperLocale, bankCard.token, bankCard.returnUrl, bankCard.amount)
        val cardsCall = service.bankPaymentRecurring(token, request)
        cardsCall.enqueue(object : Callback<PaymentSessionResponse> {
            override fun onFailure(call: Call<PaymentSessionResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<PaymentSessionResponse>,
                response: Response<PaymentSessionResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Sends the payment payload and amount as a BankCardResult to obtain the final payment result.
     */
    fun cardPaymentResult(token: String?, payload: String, amount: Int, onResponse: (Response<PaymentResultResponse>) -> Unit) {
        val request = BankCardResult(payload, amount)
        val cardsCall = service.bankPaymentResult(token, request)
        cardsCall.enqueue(object : Callback<PaymentResultResponse> {
            override fun onFailure(call: Call<PaymentResultResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<PaymentResultResponse>,
                response: Response<PaymentResultResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Reads the account balance with only the token; failure shows the snackbar and does not call
     * back.
     */
    fun getBalance(token: String?, onResponse: (Response<BalanceResponse>) -> Unit) {
        val balanceCall = service.getBalance(token)
        balanceCall.enqueue(object : Callback<BalanceResponse> {
            override fun onResponse(
                call: Call<BalanceResponse>,
                response: Response<BalanceResponse>
            ) {
                onResponse.invoke(response)
            }

            override fun onFailure(call: Call<BalanceResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

        })
    }

    /**
     * Same pattern as getBalance, for the bank list.
     */
    fun getBanks(token: String?, onResponse: (Response<BanksResponse>) -> Unit) {
        val banksCall = service.getBanks(token)
        banksCall.enqueue(object : Callback<BanksResponse> {
            override fun onFailure(call: Call<BanksResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<BanksResponse>,
                response: Response<BanksResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Takes separate onResult and onError lambdas and shows no snackbar, so on failure the caller
     * alone decides whether a missed update is visible; exactly one of the two lambdas runs per
     * call.
     */
    fun updateReservation(
        token: String?,
        onResult: (Response<ReservationUpdateResponse>) -> Unit,
        onError: () -> Unit
    ) {
        val updateReservation = service.reservationUpdate(token)
        updateReservation.enqueue(object : Callback<ReservationUpdateResponse> {
            override fun onFailure(call: Call<ReservationUpdateResponse>, t: Throwable) {
                onError.invoke()
            }

            override fun onResponse(
                call: Call<ReservationUpdateResponse>,
                response: Response<ReservationUpdateResponse>
            ) {
                onResult.invoke(response)
            }

        })
    }

    /**
     * Cancels the reservation with the given id; the id is wrapped in ReservationStopRequest.
     */
    fun cancelReservation(
        token: String?,
        reservationId: Int,
        onResponse: (Response<ReservationStopResponse>) -> Unit
    ) {
        val request = ReservationStopRequest(reservationId)
        val stopReservation = service.reservationStop(token, request)
        stopReservation.enqueue(object : Callback<ReservationStopResponse> {
            override fun onFailure(call: Call<ReservationStopResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ReservationStopResponse>,
                response: Response<ReservationStopResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Unlike updateReservation, a failure here shows the snackbar and calls nothing back, so a
     * caller that calls it repeatedly gets a message for each failed call.
     */
    fun updateCharging(
        token: String?,
        onResponse: (Response<ChargeUpdateResponse>) -> Unit
    ) {
        val chargeUpdate = service.chargeUpdate(token)
        chargeUpdate.enqueue(object : Callback<ChargeUpdateResponse> {
            override fun onResponse(
                call: Call<ChargeUpdateResponse>,
                response: Response<ChargeUpdateResponse>
            ) {
                onResponse.invoke(response)
            }

            override fun onFailure(call: Call<ChargeUpdateResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

        })
    }


    /**
     * Stops the charge with the given id; failure shows the snackbar only.
     */
    fun stopCharging(
        token: String?,
        chargeId: Int,
        onResponse: (Response<ChargeStopResponse>) -> Unit
    ) {
        val request = ChargeStopRequest(chargeId)
        val stopCharging = service.chargeStop(token, request)
        stopCharging.enqueue(object : Callback<ChargeStopResponse> {
            override fun onFailure(call: Call<ChargeStopResponse>, t: Throwable) {
                showError(errorInternetMessage)
            }

            override fun onResponse(
                call: Call<ChargeStopResponse>,
                response: Response<ChargeStopResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Saves a card by its token on the server; like addNewBankCard, failure is silent and reported
     * as null.
     */
    fun addNewStripeCard(token: String?, cardToken: String, onResponse: (Response<StripeCardResponse>?) -> Unit) {
        val request = SaveStripeCardDetailsRequest(cardToken)
        val cardsCall = service.saveStripeBankCard(token, request)
        cardsCall.enqueue(object : Callback<StripeCardResponse> {
            override fun onFailure(call: Call<StripeCardResponse>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<StripeCardResponse>,
                response: Response<StripeCardResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }


    /**
     * Lists the Stripe cards; failure shows the softer message with the longer duration and calls
     * back with null, matching getCards.
     */
    fun getStripeCards(token: String?, onResponse: (Response<StripeCardsListResponse>?) -> Unit) {
        val stripeCardsCall = service.getStripeCards(token)
        stripeCardsCall.enqueue(object : Callback<StripeCardsListResponse> {
            override fun onFailure(call: Call<StripeCardsListResponse>, t: Throwable) {
                SnackBar.instance.showLongerDuration(errorInternetMessageMain)
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<StripeCardsListResponse>, response: Response<StripeCardsListResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }


    /**
     * paymentMethodId may be null and is wrapped unchanged in MakeDefaultCardRequest; failure is
     * silent and reported as null.
     */
    fun makeDefaultCard(token: String?, paymentMethodId: String?, onResponse: (Response<BasicResponse<Unit>>?) -> Unit) {
        val request = MakeDefaultCardRequest(paymentMethodId)
        val cardsCall = service.makeDefaultCard(token, request)
        cardsCall.enqueue(object : Callback<BasicResponse<Unit>> {
            override fun onFailure(call: Call<BasicResponse<Unit>>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<BasicResponse<Unit>>, response: Response<BasicResponse<Unit>>
            ) {
                onResponse.invoke(response)
            }
        })
    }


    /**
     * Requests a payment intent for the amount and payment method; the amount is sent exactly as
     * given, with no conversion here.
     */
    fun createPaymentIntent(token: String?, amount: Int, paymentMethodId: String, onResponse: (Response<StripePaymentIntentResponse>?) -> Unit) {
        val request = StripePaymentIntentRequest(amount, paymentMethodId)
        val cardsCall = service.createPaymentIntent(token, request)
        cardsCall.enqueue(object : Callback<StripePaymentIntentResponse> {
            override fun onFailure(call: Call<StripePaymentIntentResponse>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<StripePaymentIntentResponse>,
                response: Response<StripePaymentIntentResponse>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    /**
     * Unlike the other card calls, the payment method id is passed to the service directly rather
     * than wrapped in a request object; failure is reported as null with no message.
     */
    fun deleteCard(token: String?, paymentMethodId: String?, onResponse: (Response<BasicResponse<Unit>>?) -> Unit) {
        val cardsCall = service.deleteCard(token, paymentMethodId)
        cardsCall.enqueue(object : Callback<BasicResponse<Unit>> {
            override fun onFailure(call: Call<BasicResponse<Unit>>, t: Throwable) {
                onResponse.invoke(null)
            }

            override fun onResponse(
                call: Call<BasicResponse<Unit>>, response: Response<BasicResponse<Unit>>
            ) {
                onResponse.invoke(response)
            }
        })
    }

    private fun showError(t: Throwable) {
        SnackBar.instance.showError(t.message ?: "Oops")
    }

    /**
     * Most failure messages pass through this overload to the shared SnackBar; getCards and
     * getStripeCards call SnackBar directly to get the longer duration.
     */
    private fun showError(errorMessage: String) {
        SnackBar.instance.showError(errorMessage)
    }

    companion object {
        /**
         * Created eagerly when the class is initialized, which the JVM does once, so every caller,
         * including concurrent first callers, sees the same instance.
         */
        val instance: ApiRaw = ApiRaw()
    }
}
