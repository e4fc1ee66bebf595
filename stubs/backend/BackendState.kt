// Stand-in for the app's backend server: what it knows (users, balances, stations, reservations,
// charges, cards, payments) and how each endpoint of AutoPildykService answers from it.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.stripe.android.Stripe
import java.io.File
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Not thread-safe: BackendServer calls it under one lock. Times are Unix seconds, money is cents
 * (total_price is sent in euros, as the screens print it), energy is Wh.
 */
class BackendState(private val stationsFile: File, private val baseUrl: String) {

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    // Settings, sent by GET settings and used by the rules below.
    /** Free reservation length, seconds; a paid reservation is free for this long too. */
    private val reservationTime = 600
    /** Longest paid reservation, seconds. */
    private val reservationLimit = 3600
    /** Paid reservation price per started minute after reservationTime, cents. */
    private val reservationTariffCents = 5
    /** Least balance, cents, for a paid reservation or a charge to start. */
    private val chargingThreshold = 1

    var stations = listOf<StationData>()
    val users = mutableListOf<User>()
    val newStations = mutableListOf<NewStation>()
    private val jobs = mutableListOf<Job>()
    /** Outlet id -> the reservation or charge holding it. */
    private val holders = mutableMapOf<Int, Job>()
    private val transfers = mutableListOf<BankTransfer>()
    private val sessions = mutableListOf<PaymentSession>()
    /** Card token -> (brand, last4), what the payment provider knows about each token. */
    val cardTokens = mutableMapOf<String, Pair<String, String>>()
    var approvePayments = false
    var clockOffset = 0L
    /** When set, the clock stands at this time (plus clockOffset) instead of following real time. */
    var frozenAt: Long? = null
    /** Last id given per kind of record, so each kind counts from 1 after reset. */
    private val counters = mutableMapOf<String, Int>()

    fun now() = (frozenAt ?: System.currentTimeMillis() / 1000) + clockOffset

    private fun nextId(kind: String): Int = (counters[kind] ?: 0).plus(1).also { counters[kind] = it }

    fun reset() {
        stations = loadStations(stationsFile)
        users.clear()
        newStations.clear()
        jobs.clear()
        holders.clear()
        transfers.clear()
        sessions.clear()
        cardTokens.clear()
        // Stripe's public test tokens.
        cardTokens["tok_visa"] = "visa" to "4242"
        cardTokens["tok_mastercard"] = "mastercard" to "4444"
        approvePayments = false
        clockOffset = 0
        frozenAt = null
        counters.clear()
    }

    init {
        reset()
    }

    fun addUser(email: String, phone: String, password: String, balanceCents: Int): User =
        User(nextId("user"), email.trim(), phone.trim(), password, balanceCents, now()).also { users += it }

    //region Routing and envelopes

    fun route(r: Request): Reply = when ("${r.method} ${r.path}") {
        "GET settings" -> ok(settings())
        "GET stations" -> ok(stations.map { stationJson(it, null) })
        "POST station" -> station(r)
        "POST cities" -> cities(r)
        "POST login" -> login(r)
        "POST register" -> register(r)
        "POST password/reset" -> resetPassword(r)
        "POST password/change" -> withUser(r) { changePassword(r, it) }
        "GET orders" -> withUser(r) { ok(orders(it)) }
        "GET balance" -> withUser(r) { ok(mapOf("balance" to it.balanceCents, "currency" to "EUR")) }
        "GET banks" -> withUser(r) { banks(r, it) }
        "POST stations/new" -> withUser(r) { newStation(r, it) }
        "POST reservation/start" -> withUser(r) { startReservation(r, it) }
        "GET reservation/update" -> withUser(r) { ok(latest(it, charge = false)?.let { j -> reservationJson(j) }) }
        "POST reservation/stop" -> withUser(r) { stopReservation(r, it) }
        "POST charge/start" -> withUser(r) { startCharge(r, it) }
        "GET charge/update" -> withUser(r) { ok(latest(it, charge = true)?.let { j -> chargingJson(j) }) }
        "POST charge/stop" -> withUser(r) { stopCharge(r, it) }
        "POST cards/list" -> withUser(r) { ok(recurringCards(it)) }
        "POST cards/save" -> withUser(r) { saveRecurringCard(r, it) }
        "POST checkout" -> withUser(r) { checkout(r, it) }
        "POST payment/session" -> withUser(r) { paymentSession(r, it) }
        "POST payment/result" -> withUser(r) { paymentResult(r, it) }
        "POST stripe/cards" -> withStripeUser(r) { saveStripeCard(r, it) }
        "GET stripe/cards" -> withStripeUser(r) { stripeOk(it.cards.map { c -> stripeCardJson(c) }) }
        "POST stripe/cards/default" -> withStripeUser(r) { makeDefault(r.body.str("paymentMethodId"), it) }
        "DELETE stripe/cards" -> withStripeUser(r) { deleteCard(r.query["paymentMethodId"], it) }
        "POST stripe/payment-intent" -> withStripeUser(r) { paymentIntent(r, it) }
        "GET pay/payment" -> payPage(r)
        "GET pay/confirm" -> finishTransfer(r, pay = true)
        "GET pay/cancel" -> finishTransfer(r, pay = false)
        else -> if (r.method == "GET" && r.path.startsWith("images/")) image(r.path) else notFound()
    }

    private fun notFound() = Reply(404, envelope(404, "Nežinomas adresas", null))

    /** A station photo or logo that the stations file names, from the images folder beside it. */
    private fun image(path: String): Reply {
        val file = File(stationsFile.parentFile, path)
        if (!file.isFile) return notFound()
        return Reply(200, "", if (path.endsWith(".png")) "image/png" else "image/jpeg", bytes = file.readBytes())
    }

    fun badRequest(path: String): Reply =
        if (path.startsWith("stripe/")) stripeFail(400, "Neteisinga užklausa") else fail(1, "Neteisinga užklausa")

    fun envelope(error: Int, message: String?, data: Any?): String =
        gson.toJson(linkedMapOf("error" to error, "error_message" to message, "data" to data))

    private fun ok(data: Any?) = Reply(200, envelope(0, null, data))

    private fun fail(error: Int, message: String) = Reply(200, envelope(error, message, null))

    private fun stripeOk(data: Any?) = Reply(200, envelope(0, null, data))

    /**
     * Stripe-card errors use the HTTP status; data carries message, declined_code (only when a
     * card was declined) and code, which equals the status.
     */
    private fun stripeFail(status: Int, message: String, declinedCode: String? = null): Reply {
        val data = linkedMapOf<String, Any?>("message" to message)
        declinedCode?.let { data["declined_code"] = it }
        data["code"] = status
        return Reply(status, gson.toJson(linkedMapOf("data" to data, "error" to status, "error_message" to message)))
    }

    private fun userOf(token: String?) = token?.let { t -> users.firstOrNull { t in it.tokens } }

    private fun withUser(r: Request, block: (User) -> Reply): Reply =
        userOf(r.token)?.let(block) ?: fail(401, "Sesija nebegalioja, prisijunkite iš naujo")

    private fun withStripeUser(r: Request, block: (User) -> Reply): Reply =
        userOf(r.token)?.let(block) ?: stripeFail(401, "Sesija nebegalioja, prisijunkite iš naujo")

    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(key: String): Int? =
        get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }

    private fun JsonObject.dbl(key: String): Double? =
        get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }

    //endregion

    //region Settings, stations, cities

    private fun euros(cents: Int) = String.format(Locale("lt"), "%.2f", cents / 100.0)

    private fun settings() = linkedMapOf(
        "app_version_ios" to "1.4.0",
        "reservations_enabled" to true,
        "reservation_time" to reservationTime,
        "charging_enabled" to true,
        "charging_threshold" to chargingThreshold,
        "reservation_limit" to reservationLimit,
        "tariff" to reservationTariffCents / 100.0,
        "currency" to "EUR",
        "station_info_text" to "Stotelės kortelėje matote jos jungtis, galią ir kainas. Laisvą jungtį " +
            "galite rezervuoti arba iškart pradėti įkrovimą. Nemokama rezervacija galioja " +
            "${reservationTime / 60} min. Mokama rezervacija trunka iki ${reservationLimit / 60} min.: " +
            "pirmos ${reservationTime / 60} min. nemokamos, vėliau ${euros(reservationTariffCents)} EUR už " +
            "kiekvieną pradėtą minutę.",
        "registration_privacy_text" to "Registruodamiesi sutinkate, kad jūsų el. pašto adresas ir " +
            "telefono numeris būtų naudojami paskyrai valdyti bei įkrovimams ir mokėjimams apskaityti. " +
            "Duomenys perduodami tik mokėjimų paslaugų teikėjams. Paskyrą ir duomenis galite bet kada " +
            "ištrinti parašę mums.",
        "how_start_charge_text" to "1. Pasirinkite stotelę ir paspauskite „Krauti“.\n" +
            "2. Pasirinkite laisvą jungtį.\n" +
            "3. Prijunkite laidą prie automobilio.\n" +
            "4. Įkrovimą baigsite paspaudę „Baigti“. Sąskaitos likutis turi būti teigiamas."
    )

    private fun url(path: String): String? = when {
        path.isBlank() -> null
        path.startsWith("http") -> path
        else -> baseUrl + path
    }

    /**
     * "Available" while some enabled outlet is free, "Busy" while some is reserved or charging,
     * otherwise "Unavailable".
     */
    private fun stationStatus(s: StationData) = when {
        s.outlets.any { it.enabled == 1 && it.status == 0 } -> "Available"
        s.outlets.any { it.status == 1 || it.status == 2 } -> "Busy"
        else -> "Unavailable"
    }

    private fun outletJson(s: StationData, o: OutletData) = linkedMapOf(
        "id" to o.id, "outlet_uid" to o.outletUid, "station_uid" to s.stationUid, "station_id" to s.id,
        "type" to o.type, "socket" to o.socket, "status" to o.status, "power" to o.power,
        "free_time" to o.freeTime, "free_time_window" to o.freeTimeWindow, "charge_method" to o.chargeMethod,
        "tariff" to o.tariff, "currency" to o.currency, "enabled" to o.enabled, "identifier" to o.identifier,
        "pricing" to o.pricing
    )

    /**
     * distance (km) only when the request gave a point; the list leaves it out.
     */
    private fun stationJson(s: StationData, distance: Double?): Map<String, Any?> {
        val json = linkedMapOf<String, Any?>(
            "id" to s.id, "station_uid" to s.stationUid, "image_url" to url(s.imageUrl),
            "latitude" to s.latitude, "longitude" to s.longitude, "street" to s.street, "city" to s.city,
            "name" to s.name, "logo_url_list" to url(s.logoUrlList), "logo_url_details" to url(s.logoUrlDetails),
            "short_info" to s.shortInfo, "detailed_description" to s.detailedDescription,
            "start_charge_button" to s.startChargeButton, "start_reservation_button" to s.startReservationButton,
            "charge_method" to s.chargeMethod, "status" to stationStatus(s)
        )
        distance?.let { json["distance"] = it }
        json["outlets"] = s.outlets.map { outletJson(s, it) }
        return json
    }

    private fun findOutlet(id: Int): Pair<StationData, OutletData>? =
        stations.firstNotNullOfOrNull { s -> s.outlets.firstOrNull { it.id == id }?.let { s to it } }

    /** Great-circle distance in km, rounded to 0.01. */
    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return (2 * 6371.0 * asin(sqrt(a)) * 100).roundToInt() / 100.0
    }

    private fun station(r: Request): Reply {
        val id = r.body.int("id") ?: return fail(1, "Nenurodyta stotelė")
        val s = stations.firstOrNull { it.id == id } ?: return fail(2, "Stotelė nerasta")
        val lat = r.body.dbl("latitude")
        val lon = r.body.dbl("longitude")
        return ok(stationJson(s, if (lat != null && lon != null) km(lat, lon, s.latitude, s.longitude) else null))
    }

    /** Upper-case without diacritics, so "klaipe" finds "Klaipėda". */
    private fun plain(text: String) =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").uppercase()

    /**
     * Cities of the listed stations: id by first appearance in the stations file, count of
     * stations, distance in km to the city's nearest station; sorted by distance.
     */
    private fun cities(r: Request): Reply {
        val lat = r.body.dbl("latitude") ?: return fail(1, "Nenurodyta vieta")
        val lon = r.body.dbl("longitude") ?: return fail(1, "Nenurodyta vieta")
        val search = plain(r.body.str("search")?.trim().orEmpty())
        val cities = stations.map { it.city }.distinct().mapIndexed { index, name ->
            val inCity = stations.filter { it.city == name }
            linkedMapOf(
                "id" to index + 1, "name" to name, "count" to inCity.size,
                "distance" to inCity.minOf { km(lat, lon, it.latitude, it.longitude) }
            )
        }
        return ok(cities.filter { plain(it["name"] as String).contains(search) }.sortedBy { it["distance"] as Double })
    }

    //endregion

    //region Accounts

    /** Digits only, so "+370 612 34567" and "37061234567" are the same phone. */
    private fun phoneKey(phone: String?) = phone.orEmpty().filter { it.isDigit() }

    private fun findUser(email: String, phone: String): User? = when {
        email.isNotEmpty() -> users.firstOrNull { it.email.equals(email, ignoreCase = true) }
        phone.isNotEmpty() -> users.firstOrNull { phoneKey(it.phone) == phone }
        else -> null
    }

    private fun login(r: Request): Reply {
        val email = r.body.str("email")?.trim().orEmpty()
        val phone = phoneKey(r.body.str("mobile_phone"))
        if (email.isEmpty() && phone.isEmpty()) return fail(1, "Įveskite el. pašto adresą arba telefono numerį")
        val user = findUser(email, phone)
        if (user == null || user.password != r.body.str("password")) {
            return fail(1, "Neteisingas el. pašto adresas, telefono numeris arba slaptažodis")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        user.tokens += token
        return ok(linkedMapOf("token" to token, "id" to user.id))
    }

    private fun register(r: Request): Reply {
        val email = r.body.str("email")?.trim().orEmpty()
        val phone = r.body.str("mobile_number")?.trim().orEmpty()
        val password = r.body.str("password").orEmpty()
        return when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> fail(1, "Neteisingas el. pašto adresas")
            phoneKey(phone).length < 8 -> fail(1, "Neteisingas telefono numeris")
            password.length < 6 -> fail(1, "Slaptažodį turi sudaryti bent 6 simboliai")
            users.any { it.email.equals(email, ignoreCase = true) } ->
                fail(3, "Vartotojas su šiuo el. pašto adresu jau užregistruotas")
            users.any { phoneKey(it.phone) == phoneKey(phone) } ->
                fail(3, "Vartotojas su šiuo telefono numeriu jau užregistruotas")
            else -> {
                addUser(email, phone, password, 0)
                ok(null)
            }
        }
    }

    private fun resetPassword(r: Request): Reply {
        val email = r.body.str("email")?.trim().orEmpty()
        val phone = phoneKey(r.body.str("mobile_phone"))
        if (email.isEmpty() && phone.isEmpty()) return fail(1, "Įveskite el. pašto adresą arba telefono numerį")
        findUser(email, phone) ?: return fail(2, "Vartotojas nerastas")
        return ok(null)
    }

    private fun changePassword(r: Request, u: User): Reply {
        val new = r.body.str("new_password").orEmpty()
        return when {
            r.body.str("old_password") != u.password -> fail(1, "Neteisingas dabartinis slaptažodis")
            new.length < 6 -> fail(1, "Slaptažodį turi sudaryti bent 6 simboliai")
            else -> {
                u.password = new
                ok(null)
            }
        }
    }

    private fun newStation(r: Request, u: User): Reply {
        val lat = r.body.dbl("latitude") ?: 0.0
        val lon = r.body.dbl("longitude") ?: 0.0
        val street = r.body.str("street")?.trim().orEmpty()
        val city = r.body.str("city")?.trim().orEmpty()
        return when {
            (lat == 0.0 && lon == 0.0) || lat !in -90.0..90.0 || lon !in -180.0..180.0 ->
                fail(1, "Pasirinkite stotelės vietą žemėlapyje")
            street.isEmpty() || city.isEmpty() -> fail(1, "Nurodykite stotelės adresą ir miestą")
            else -> {
                val added = NewStation(
                    nextId("station"), u.id, lat, lon, street, city, r.body.str("short_info"),
                    r.body.str("detailed_description"), r.body.str("image")
                )
                newStations += added
                ok(linkedMapOf("id" to added.id, "status" to "pending"))
            }
        }
    }

    //endregion

    //region Reservations and charges

    /**
     * Counts a job up to `at`: energy from the outlet power, price from its tariff after the free
     * time; a paid reservation costs per started minute after reservationTime.
     */
    private fun measure(job: Job, at: Long) {
        val elapsed = (at - job.startTime).coerceAtLeast(0)
        job.elapsed = elapsed
        if (job.isCharge) {
            val kw = job.outlet.kilowatts
            val billable = (elapsed - job.freeTimeMax).coerceAtLeast(0)
            job.energyWh = (kw * elapsed / 3.6).roundToInt()
            job.priceCents = when (job.outlet.chargeMethod) {
                "kwh" -> (kw * billable / 3.6 * job.outlet.tariff / 1000).roundToInt()
                "time" -> (billable * job.outlet.tariff / 60.0).roundToInt()
                else -> job.outlet.tariff
            }
        } else if (job.free == 0) {
            val paidSeconds = elapsed - reservationTime
            job.priceCents = if (paidSeconds > 0) ((paidSeconds + 59) / 60).toInt() * reservationTariffCents else 0
        }
    }

    /**
     * The user's newest reservation or charge, counted up to now while it runs; a finished one is
     * returned as it ended (finished 1), so an open screen learns that it ended.
     */
    private fun latest(u: User, charge: Boolean): Job? =
        jobs.lastOrNull { it.user == u && it.isCharge == charge }?.let { measured(it) }

    private fun measured(job: Job): Job {
        if (job.finished == 0) measure(job, now())
        return job
    }

    /**
     * Ends a job at `at`: the balance is charged, the outlet freed, and the job becomes an order.
     */
    private fun finish(job: Job, at: Long) {
        measure(job, at)
        job.endTime = at
        job.finished = 1
        job.user.balanceCents -= job.priceCents
        if (holders[job.outlet.id] === job) {
            holders.remove(job.outlet.id)
            job.outlet.status = 0
        }
    }

    /** Reservations whose end_time has passed finish at their end_time. */
    fun expireReservations() {
        val now = now()
        jobs.filter { !it.isCharge && it.finished == 0 && it.endTime <= now }.forEach { finish(it, it.endTime) }
    }

    private fun startReservation(r: Request, u: User): Reply {
        val outletId = r.body.int("outlet_id") ?: return fail(1, "Nenurodyta jungtis")
        val free = if (r.body.int("free") == 0) 0 else 1
        val (station, outlet) = findOutlet(outletId) ?: return fail(2, "Jungtis nerasta")
        return when {
            outlet.status == 3 || outlet.enabled == 0 -> fail(3, "Jungtis laikinai neveikia")
            outlet.chargeMethod == "fixed" || station.startReservationButton == 0 ->
                fail(3, "Šios jungties rezervuoti negalima")
            jobs.any { it.user == u && it.finished == 0 } -> fail(3, "Jūs jau turite aktyvią rezervaciją arba įkrovimą")
            outlet.status != 0 -> fail(3, "Jungtis užimta")
            free == 0 && u.balanceCents < chargingThreshold ->
                fail(-1000, "Mokamai rezervacijai reikia teigiamo sąskaitos likučio. Papildykite sąskaitą")
            else -> {
                val now = now()
                val end = now + if (free == 1) reservationTime else reservationLimit
                val job = Job(nextId("job"), false, u, station, outlet, now, end, free, 0)
                jobs += job
                holders[outlet.id] = job
                outlet.status = 1
                ok(reservationJson(measured(job)))
            }
        }
    }

    private fun stopReservation(r: Request, u: User): Reply {
        val id = r.body.int("reservation_id") ?: return fail(1, "Nenurodyta rezervacija")
        val job = jobs.firstOrNull { it.id == id && !it.isCharge && it.user == u } ?: return fail(2, "Rezervacija nerasta")
        if (job.finished == 1) return fail(3, "Rezervacija jau baigėsi")
        finish(job, now())
        return ok(null)
    }

    private fun startCharge(r: Request, u: User): Reply {
        val found = r.body.int("outlet_id")?.let { findOutlet(it) } ?: return fail(-600, "Jungtis nerasta")
        val (station, outlet) = found
        val reservation = jobs.firstOrNull { it.user == u && !it.isCharge && it.finished == 0 }
        return when {
            outlet.status == 3 || outlet.enabled == 0 -> fail(-803, "Jungtis laikinai neveikia")
            jobs.any { it.user == u && it.isCharge && it.finished == 0 } -> fail(-602, "Jūs jau turite vykstantį įkrovimą")
            reservation != null && reservation.outlet !== outlet ->
                fail(-601, "Jūs turite aktyvią kitos jungties rezervaciją")
            outlet.status != 0 && reservation == null -> fail(-601, "Jungtis užimta")
            u.balanceCents < chargingThreshold -> fail(-1000, "Nepakanka lėšų. Papildykite sąskaitą")
            else -> {
                val now = now()
                reservation?.let { finish(it, now) }
                // Free time is given once per outlet window.
                val usedFree = jobs.any {
                    it.user == u && it.isCharge && it.outlet === outlet && it.freeTimeMax > 0 &&
                        it.startTime > now - outlet.freeTimeWindow
                }
                val job = Job(nextId("job"), true, u, station, outlet, now, 0, 0, if (usedFree) 0 else outlet.freeTime)
                jobs += job
                holders[outlet.id] = job
                outlet.status = 2
                ok(chargingJson(measured(job)))
            }
        }
    }

    private fun stopCharge(r: Request, u: User): Reply {
        val id = r.body.int("charge_id")
        val job = jobs.firstOrNull { it.id == id && it.isCharge && it.user == u } ?: return fail(-602, "Įkrovimas nerastas")
        if (job.finished == 1) return fail(-602, "Įkrovimas jau baigtas")
        finish(job, now())
        return ok(chargingJson(job))
    }

    /** Minutes of free time used: the free reservation time, or the charge's free time. */
    private fun freeMinutes(job: Job): Long = when {
        job.isCharge -> min(job.elapsed, job.freeTimeMax.toLong()) / 60
        else -> min(job.elapsed, reservationTime.toLong()) / 60
    }

    private fun jobJson(job: Job) = linkedMapOf<String, Any?>(
        "id" to job.id, "job_uid" to "JOB-%06d".format(job.id), "outlet_id" to job.outlet.id,
        "outlet_uid" to job.outlet.outletUid, "station_uid" to job.station.stationUid,
        "station_id" to job.station.id, "user_id" to job.user.id,
        "reservationorcharge" to if (job.isCharge) "charge" else "reservation",
        "reservation_type" to if (job.isCharge) null else if (job.free == 1) "free" else "paid",
        "start_time" to job.startTime, "end_time" to job.endTime, "energy" to job.energyWh,
        "total_price" to job.priceCents / 100.0, "finished" to job.finished, "currency" to "EUR",
        "free" to job.free, "street" to job.station.street, "city" to job.station.city
    )

    private fun reservationJson(job: Job) = jobJson(job).apply {
        this["free_time_used"] = freeMinutes(job).toString()
        this["pricing"] = if (job.free == 1) "Nemokama rezervacija ${reservationTime / 60} min."
        else "${euros(reservationTariffCents)} EUR/min. po ${reservationTime / 60} min."
    }

    private fun chargingJson(job: Job) = jobJson(job).apply {
        val freeUsed = min(job.elapsed, job.freeTimeMax.toLong())
        this["free_time_used"] = freeUsed / 60
        this["free_time_left"] = job.freeTimeMax - freeUsed
        this["free_time_max"] = job.freeTimeMax
        this["identifier"] = job.outlet.identifier
        this["image_url"] = url(job.station.imageUrl)
        this["power"] = job.outlet.power
        this["type"] = job.outlet.type.toString()
        this["pricing"] = job.outlet.pricing
        this["outlet_charge_method"] = job.outlet.chargeMethod
        this["tariff"] = job.outlet.tariff
    }

    /**
     * The user's finished reservations and charges, newest first. A user has one running job at a
     * time, so creation order is also end order.
     */
    private fun orders(u: User) = jobs.filter { it.user == u && it.finished == 1 }.reversed().map { orderJson(it) }

    private fun orderJson(job: Job) = jobJson(job).apply {
        this["free_time_used"] = freeMinutes(job).toString()
        this["logo_url_details"] = url(job.station.logoUrlDetails).orEmpty()
        this["identifier"] = job.outlet.identifier
        this["type"] = job.outlet.type
    }

    //endregion

    //region Cards and payments

    /**
     * A token cannot reveal its card, so brand and last4 come from cardTokens, else from the
     * payment provider (the Stripe stand-in) that issued the token; a token unknown to both is
     * still saved, as brand "unknown" with the token's own last four characters. The first card of
     * a user becomes the default.
     */
    private fun addCard(u: User, token: String): Card {
        val (brand, last4) = cardTokens[token] ?: Stripe.cardOf(token) ?: ("unknown" to token.takeLast(4))
        return Card("pm_${nextId("card")}", brand, last4, u.cards.isEmpty()).also { u.cards += it }
    }

    private fun stripeCardJson(c: Card) = linkedMapOf(
        "id" to c.id, "default" to c.default, "card" to linkedMapOf("brand" to c.brand, "last4" to c.last4)
    )

    /** A newly saved card becomes the default: AddCardFragment keeps it as the card to charge. */
    private fun saveStripeCard(r: Request, u: User): Reply {
        val token = r.body.str("cardToken").orEmpty()
        if (!token.startsWith("tok_")) return stripeFail(400, "Netinkamas kortelės žetonas")
        val card = addCard(u, token)
        u.cards.forEach { it.default = it === card }
        return stripeOk(stripeCardJson(card))
    }

    private fun makeDefault(id: String?, u: User): Reply {
        val card = u.cards.firstOrNull { it.id == id } ?: return stripeFail(404, "Kortelė nerasta")
        u.cards.forEach { it.default = it === card }
        return stripeOk(null)
    }

    private fun deleteCard(id: String?, u: User): Reply {
        val card = u.cards.firstOrNull { it.id == id } ?: return stripeFail(404, "Kortelė nerasta")
        u.cards.remove(card)
        return stripeOk(null)
    }

    private fun paymentIntent(r: Request, u: User): Reply {
        val amount = r.body.int("amount") ?: 0
        val card = u.cards.firstOrNull { it.id == r.body.str("paymentMethodId") }
        return when {
            amount <= 0 -> stripeFail(400, "Neteisinga suma")
            card == null -> stripeFail(404, "Kortelė nerasta")
            !approvePayments -> stripeFail(402, "Kortelė atmesta", "generic_decline")
            else -> {
                u.balanceCents += amount
                val id = "pi_${nextId("payment")}"
                stripeOk(linkedMapOf(
                    "id" to id, "amount" to amount, "status" to "succeeded",
                    "client_secret" to "${id}_secret_${UUID.randomUUID().toString().take(8)}"
                ))
            }
        }
    }

    /** The same card store in the older recurring format, the default card first. */
    private fun recurringCards(u: User): Map<String, Any?> {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(u.createdAt * 1000))
        val details = u.cards.sortedByDescending { it.default }.map { c ->
            mapOf("RecurringDetail" to linkedMapOf(
                "card" to linkedMapOf("expiryMonth" to "", "expiryYear" to "", "holderName" to "", "number" to c.last4),
                "paymentMethodVariant" to c.brand, "variant" to c.brand, "recurringDetailReference" to c.id
            ))
        }
        return linkedMapOf("creationDate" to date, "details" to details, "shopperReference" to "user-${u.id}")
    }

    private fun paymentResultJson(authorised: Boolean, reference: String): Map<String, Any?> {
        val psp = "PSP%08d".format(nextId("payment"))
        return linkedMapOf(
            "additionalData" to mapOf("recurring.recurringDetailReference" to reference),
            "refusalReason" to if (authorised) "" else "Refused",
            "pspReference" to psp,
            "resultCode" to if (authorised) "Authorised" else "Refused",
            "authCode" to if (authorised) psp.takeLast(6) else ""
        )
    }

    /** Saving a card in the older flow checks it with the card issuer, so it is billing too. */
    private fun saveRecurringCard(r: Request, u: User): Reply {
        val token = r.body.str("encryptedCardToken").orEmpty()
        if (token.isBlank()) return fail(1, "Trūksta kortelės duomenų")
        if (!approvePayments) return ok(paymentResultJson(false, ""))
        return ok(paymentResultJson(true, addCard(u, token).id))
    }

    private fun checkout(r: Request, u: User): Reply {
        val card = u.cards.firstOrNull { it.id == r.body.str("recurringDetailReference") }
            ?: return fail(422, "Prašome įvesti kortelės duomenis")
        val amount = r.body.int("amount") ?: 0
        if (amount <= 0) return fail(1, "Neteisinga suma")
        if (approvePayments) u.balanceCents += amount
        return ok(paymentResultJson(approvePayments, card.id))
    }

    private fun paymentSession(r: Request, u: User): Reply {
        if (u.cards.isEmpty()) return fail(-1000, "Prašome įvesti kortelės duomenis")
        val amount = r.body.int("amount") ?: 0
        if (amount <= 0) return fail(1, "Neteisinga suma")
        val session = PaymentSession("PS%08d".format(nextId("payment")), u, amount)
        sessions += session
        return ok(mapOf("paymentSession" to session.id))
    }

    /** payload is the paymentSession string; each session can be paid once. */
    private fun paymentResult(r: Request, u: User): Reply {
        if (u.cards.isEmpty()) return fail(-1000, "Prašome įvesti kortelės duomenis")
        val payload = r.body.str("payload")
        val session = sessions.firstOrNull { it.id == payload && it.user == u && !it.used }
            ?: return fail(2, "Mokėjimo sesija nerasta")
        session.used = true
        if (approvePayments) u.balanceCents += session.amountCents
        val card = u.cards.firstOrNull { it.default } ?: u.cards.first()
        return ok(paymentResultJson(approvePayments, card.id))
    }

    //endregion

    //region Bank-link payments

    private fun banks(r: Request, u: User): Reply {
        val t = transfers.lastOrNull { it.user == u } ?: return ok(null)
        return ok(linkedMapOf(
            "url" to "${baseUrl}pay/payment?token=${r.token}&bank_id=${t.bankId}&amount=${t.amountCents}",
            "type" to "bank_link", "bank" to t.bankId, "bank_transaction" to t.id,
            "amount" to t.amountCents.toString(), "currency_amount" to euros(t.amountCents),
            "currency" to "EUR", "state" to t.state
        ))
    }

    private fun html(title: String, body: String) = Reply(
        200,
        "<!DOCTYPE html><html lang=\"lt\"><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<title>$title</title></head><body><h1>$title</h1>$body</body></html>",
        "text/html; charset=utf-8"
    )

    /**
     * The page BalanceFragment opens: pay/payment?token=..&bank_id=..&amount=<cents>. It starts a
     * pending transfer whose links confirm or cancel it.
     */
    private fun payPage(r: Request): Reply {
        val user = userOf(r.query["token"])
        val amount = r.query["amount"]?.toIntOrNull() ?: 0
        val problem = when {
            user == null -> "Sesija nebegalioja, prisijunkite iš naujo."
            amount <= 0 -> "Neteisinga suma."
            else -> null
        }
        if (problem != null || user == null) {
            return html("Mokėjimas negalimas", "<p>$problem</p><a id=\"back\" href=\"$ERROR_URL\">Grįžti</a>")
        }
        val t = BankTransfer("BT%08d".format(nextId("payment")), user, r.query["bank_id"].orEmpty(), amount)
        transfers += t
        return html(
            "Sąskaitos papildymas",
            "<p>Suma: ${euros(amount)} EUR</p><p>Mokėjimo nr. ${t.id}</p>" +
                "<a id=\"pay\" href=\"${baseUrl}pay/confirm?transaction=${t.id}\">Mokėti</a> " +
                "<a id=\"cancel\" href=\"${baseUrl}pay/cancel?transaction=${t.id}\">Atšaukti</a>"
        )
    }

    /**
     * Pay (declined unless approvePayments) or cancel a pending transfer, then redirect to the
     * app's success or error address.
     */
    private fun finishTransfer(r: Request, pay: Boolean): Reply {
        val t = transfers.firstOrNull { it.id == r.query["transaction"] && it.state == "pending" }
            ?: return Reply(302, "", location = ERROR_URL)
        t.state = when {
            !pay -> "cancelled"
            approvePayments -> "paid"
            else -> "failed"
        }
        if (t.state == "paid") t.user.balanceCents += t.amountCents
        return Reply(302, "", location = (if (t.state == "paid") SUCCESS_URL else ERROR_URL) + "?transaction=${t.id}")
    }

    //endregion

    companion object {
        const val SUCCESS_URL = "autopildyk://pay/transaction/success"
        const val ERROR_URL = "autopildyk://pay/transaction/error"
    }
}
