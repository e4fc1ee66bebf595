/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method returns a Call that the caller
 * runs synchronously with execute or asynchronously with enqueue. Endpoints for settings,
 * stations, a single station, cities, login, registration and password reset take no token. All
 * other endpoints take the session token as the Authorization header. A null token value sends no
 * header, so the server sees an unauthenticated request.
 */
package lt.zalrovio.autopildyk.api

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
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's endpoints, relative to ApiRaw's base URL. The session token travels in the
 * Authorization header.
 */
interface AutoPildykService {
    /**
     * No token and no body; a plain GET.
     */
    @GET("settings")
    fun getSettings(): Call<SettingsResponse>

    @GET("stations")
    fun getAllStations(): Call<AllStationsResponse>

    /**
     * Returns the raw ResponseBody instead of a parsed model, so the caller must read and parse
     * the reply itself. The request carries the station's id and coordinates.
     */
    @POST("station")
    fun getStation(@Body request: StationRequest): Call<ResponseBody>

    /**
     * Uses POST so that the query travels in the JSON body, as getStation does.
     */
    @POST("cities")
    fun getCities(@Body request: CityRequest): Call<CitiesResponse>

    @POST("login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    /**
     * Unit as the payload type means only the response envelope is of interest, not any data
     * inside it.
     */
    @POST("register")
    fun registerUser(@Body request: RegisterRequest): Call<BasicResponse<Unit>>

    @POST("password/reset")
    fun recoverPassword(@Body request: RecoverPasswordRequest): Call<ResetPasswordResponse>

    /**
     * The token is passed on each call rather than added centrally. A null token sends the request
     * without an Authorization header.
     */
    @POST("password/change")
    fun changePassword(@Header("Authorization") token: String?, @Body request: ChangePasswordRequest): Call<ChangePasswordResponse>

    /**
     * Named for reservations, but the path it calls is orders.
     */
    @GET("orders")
    fun getReservationList(@Header("Authorization") token: String?): Call<OrdersResponse>

    @GET("balance")
    fun getBalance(@Header("Authorization") token: String?): Call<BalanceResponse>

    @GET("banks")
    fun getBanks(@Header("Authorization") token: String?): Call<BanksResponse>

    @POST("stations/new")
    fun newStation(@Header("Authorization") token: String?, @Body request: NewStationRequest): Call<NewStationResponse>

    @POST("reservation/start")
    fun reservationStart(@Header("Authorization") token: String?, @Body request: ReservationStartRequest): Call<ReservationStartResponse>

    /**
     * Sends only the token, with no body or id, so the server must pick the running reservation
     * from the session. charge/update below works the same way.
     */
    @GET("reservation/update")
    fun reservationUpdate(@Header("Authorization") token: String?): Call<ReservationUpdateResponse>

    @POST("reservation/stop")
    fun reservationStop(@Header("Authorization") token: String?, @Body request: ReservationStopRequest): Call<ReservationStopResponse>

    @POST("charge/start")
    fun chargeStart(@Header("Authorization") token: String?, @Body request: ChargeStartRequest): Call<ChargeStartResponse>

    @GET("charge/update")
    fun chargeUpdate(@Header("Authorization") token: String?): Call<ChargeUpdateResponse>

    @POST("charge/stop")
    fun chargeStop(@Header("Authorization") token: String?, @Body request: ChargeStopRequest): Call<ChargeStopResponse>

    /**
     * A POST with a request body even though it lists cards. The Stripe card list further down is
     * a GET on stripe/cards.
     */
    @POST("cards/list")
    fun getCardsList(@Header("Authorization") token: String?, @Body request: ListCardsRequest): Call<CardsListResponse>

    @POST("cards/save")
    fun saveBankCard(@Header("Authorization") token: String?, @Body request: SaveCardDetailsRequest): Call<PaymentResultResponse>

    @POST("checkout")
    fun checkout(@Header("Authorization") token: String?, @Body request: CheckoutRequest): Call<CheckoutResponse>

    /**
     * The BankCard model itself is the body, not a separate request class.
     */
    @POST("payment/session")
    fun bankPaymentRecurring(@Header("Authorization") token: String?, @Body request: BankCard): Call<PaymentSessionResponse>

    @POST("payment/result")
    fun bankPaymentResult(@Header("Authorization") token: String?, @Body request: BankCardResult): Call<PaymentResultResponse>

    /**
     * stripe/cards serves three methods: POST saves a card, GET lists the cards and DELETE removes
     * one.
     */
    @POST("stripe/cards")
    fun saveStripeBankCard(@Header("Authorization") token: String?, @Body request: SaveStripeCardDetailsRequest): Call<StripeCardResponse>

    @GET("stripe/cards")
    fun getStripeCards(@Header("Authorization") token: String?): Call<StripeCardsListResponse>

    @POST("stripe/cards/default")
    fun makeDefaultCard(@Header("Authorization") token: String?, @Body request: MakeDefaultCardRequest): Call<BasicResponse<Unit>>

    @POST("stripe/payment-intent")
    fun createPaymentIntent(@Header("Authorization") token: String?, @Body request: StripePaymentIntentRequest): Call<StripePaymentIntentResponse>

    /**
     * The card to remove is sent in the paymentMethodId query parameter, not in a body. A null id
     * leaves the parameter out of the URL.
     */
    @DELETE("stripe/cards")
    fun deleteCard(@Header("Authorization") token: String?, @Query("paymentMethodId") paymentMethodId: String?): Call<BasicResponse<Unit>>
}
