// Stand-in for the app's backend server: the HTTP service that ApiRaw's Retrofit client
// (AutoPildykService) talks to under /api/v1/, plus the bank-link payment page that BalanceFragment
// opens in a WebView and the station photos and logos of images/. Only tests start it; it keeps
// all state in memory (see BackendState).
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A local HTTP server on 127.0.0.1 and a free port. Each request is answered from BackendState
 * under one lock, so replies always reflect the state left by earlier requests.
 */
class BackendServer private constructor(stationsFile: File) {

    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private var http: HttpServer = serve(0)

    /**
     * Ends in "/api/v1/", the form Retrofit needs for a base URL.
     */
    val baseUrl: String = "http://127.0.0.1:${http.address.port}/api/v1/"

    private val state = BackendState(stationsFile, baseUrl)

    private fun serve(port: Int): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            executor = pool
            createContext(BASE_PATH) { handle(it) }
            start()
        }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    //region Test support (called only by tests)

    /**
     * Test only. Reloads the stations file and forgets users, tokens, cards, reservations, charges,
     * payments and added stations; the clock follows real time again and approvePayments is false.
     */
    fun reset() = synchronized(state) { state.reset() }

    /**
     * Test only. Adds a user as registration would and returns its id; balance is in cents.
     */
    fun addUser(email: String, phone: String, password: String, balanceCents: Int = 0): Int =
        synchronized(state) { state.addUser(email, phone, password, balanceCents).id }

    /**
     * Test only. Card charges (Stripe payment intents, checkout, card payment results, card saving
     * in the older flow, the bank-link page) are declined while this is false. Nothing but a
     * test's own assignment sets it.
     */
    var approvePayments: Boolean
        get() = synchronized(state) { state.approvePayments }
        set(value) = synchronized(state) { state.approvePayments = value }

    /**
     * Test only. Moves the server's clock forward, so reservations expire and charges grow
     * without waiting.
     */
    fun advanceClock(seconds: Long) = synchronized(state) { state.clockOffset += seconds }

    /**
     * Test only. Stops the server's clock at the current time, so energy and prices change only
     * through advanceClock.
     */
    fun freezeClock() = synchronized(state) { state.frozenAt = System.currentTimeMillis() / 1000 }

    /**
     * Test only. Tells the server which card a Stripe token (or older-flow card token) stands for,
     * as the payment provider would. tok_visa and tok_mastercard are known from the start.
     */
    fun registerCardToken(token: String, brand: String, last4: String) =
        synchronized(state) { state.cardTokens[token] = brand to last4 }

    /**
     * Test only. While true the port is closed and every connection is refused, as with an
     * unreachable backend; state is kept.
     */
    var offline = false
        set(value) {
            if (value != field) {
                if (value) http.stop(0) else http = serve(http.address.port)
            }
            field = value
        }

    /**
     * Test only. The user's balance in cents.
     */
    fun balanceOf(userId: Int): Int = synchronized(state) { state.users.first { it.id == userId }.balanceCents }

    /**
     * Test only. Stations sent through "add stop", oldest first.
     */
    val newStations: List<NewStation>
        get() = synchronized(state) { state.newStations.toList() }

    //endregion

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path.removePrefix(BASE_PATH)
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else parseObject(text)
            val request = Request(
                exchange.requestMethod.uppercase(),
                path,
                parseQuery(exchange.requestURI.rawQuery),
                body ?: JsonObject(),
                exchange.requestHeaders.getFirst("Authorization")
            )
            synchronized(state) {
                state.expireReservations()
                if (body == null) state.badRequest(path) else state.route(request)
            }
        } catch (e: Exception) {
            Reply(500, state.envelope(500, "Serverio klaida: ${e.message}", null))
        }
        val bytes = reply.bytes
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun parseObject(text: String): JsonObject? =
        try {
            JsonParser().parse(text).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        private const val BASE_PATH = "/api/v1/"

        /**
         * Binds 127.0.0.1 on a free port and starts serving. The stations file is read relative to
         * the working directory, which is the project root under Maven.
         */
        fun start(stationsFile: File = File("stubs/backend/stations.json")): BackendServer =
            BackendServer(stationsFile)
    }
}

/**
 * One parsed request: path is relative to /api/v1/, body is an empty object when none was sent.
 */
class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val body: JsonObject,
    val token: String?
)

class Reply(
    val status: Int,
    val body: String,
    val contentType: String = "application/json; charset=utf-8",
    val location: String? = null,
    val bytes: ByteArray = body.toByteArray(Charsets.UTF_8)
)
