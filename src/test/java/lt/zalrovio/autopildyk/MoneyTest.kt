/*
 * Exercises the money screens of the app for a logged-in user: top-up by card and through the bank
 * payment page, the saved cards with their default, delete and add, the order history and the
 * settings screen. Tests reach screens through the drawer handler and wait for views to be shown,
 * and they check the results straight against the backend through Api.instance calls and the
 * backend's balance. The static Stripe.approveCards flag decides whether card tokens are approved;
 * tests set it where needed, and declineCards clears it after each test. The default card id the
 * app keeps is read back from the "detail" setting.
 */
package lt.zalrovio.autopildyk

import android.app.Activity
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Calendar
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.StripeCard
import lt.zalrovio.autopildyk.helpers.SettingsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Top up by card and by bank, cards, add card, order history, settings. */
class MoneyTest : AppTest() {

    @After
    fun declineCards() {
        // Clears the static flag so that approval set by one test does not carry over to the next.
        Stripe.approveCards = false
    }

    /** The image Glide was asked to load into a row's logo, read from the request it keeps on the view. */
    private fun logo(row: View): Any? {
        // Glide keeps its request on the view under its own tag id. The private model field is
        // read by reflection, so this relies on that field name in Glide's request class.
        val request = row.findViewById<View>(R.id.merchantLogoImageView).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    @Test
    fun topUpByCardChargesTheDefaultCard() {
        val main = startLoggedIn()
        backend.approvePayments = true
        addCard("tok_visa")
        // Left before the card list arrives: its default card is still saved.
        openBalance(main)
        click(main, R.id.main_bank_card)
        leaveAtOnce(main)
        // Only one card exists here, so the saved default must be its id.
        waitUntil { SettingsController.load("detail", "", main) == cards().single().id }
        openCardTopUp(main)
        type(main.findViewById(R.id.amountEditText), "20.15")
        click(main, R.id.bankButton)
        // The checkout title is formatted with the amount as typed.
        waitUntil { main.findViewById<TextView>(R.id.title)?.text == main.getString(R.string.fragment_checkout_title, "20.15") }
        click(main, R.id.checkoutYesTextView)
        waitUntil { shown(main, R.id.continueButton) }
        // The balance is in cents: 20.15 becomes 2015.
        assertEquals(2015, backend.balanceOf(userId))
    }

    @Test
    fun topUpByCardRefusesSmallOrBadAmountsAndDeclinedOrMissingCards() {
        val main = startLoggedIn()
        openCardTopUp(main)
        val amount = main.findViewById<EditText>(R.id.amountEditText)
        // 0.5 is below the minimum sum. A snackbar shows as it is typed, and the button is
        // disabled.
        type(amount, "0.5")
        waitForSnackbar(main, main.getString(R.string.error_message_min_sum))
        assertFalse(main.findViewById<View>(R.id.bankButton).isEnabled)
        amount.setText("")
        // Typed one character at a time, "1.5." ends up with two points and is refused as no sum
        // when the button is pressed.
        type(amount, "1.5.")
        click(main, R.id.bankButton)
        waitForSnackbar(main, main.getString(R.string.please_enter_sum))
        assertNull(main.findViewById<View>(R.id.checkoutYesTextView))
        // No card: the approved payment goes to the add-card screen.
        amount.setText("")
        type(amount, "5")
        click(main, R.id.bankButton)
        // "No" only closes the checkout dialog. The second try answers "yes".
        click(main, R.id.checkoutNoTextView)
        waitUntil { main.findViewById<View>(R.id.checkoutYesTextView) == null }
        click(main, R.id.bankButton)
        click(main, R.id.checkoutYesTextView)
        waitUntil { shown(main, R.id.cardNoEditText) }
        waitForSnackbar(main, main.getString(R.string.add_card_please))
        // A card the billing stand-in declines: the add-card screen again, nothing charged, and the
        // payment's loading screen goes (after the start-up's delayed hideLoading has run).
        addCard("tok_visa")
        openCardTopUp(main)
        // Four seconds on the looper's clock let the delayed start-up call fire now, so the
        // loading check below sees only the payment's own loading screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        type(main.findViewById(R.id.amountEditText), "5")
        click(main, R.id.bankButton)
        click(main, R.id.checkoutYesTextView)
        waitUntil { shown(main, R.id.cardNoEditText) }
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.loadingHolder) == null }
        assertEquals(0, backend.balanceOf(userId))
        // Declined after the user has left: the message still shows.
        waitUntil { main.getString(R.string.add_card_please) !in snackbarTexts(main) }
        openCardTopUp(main)
        type(main.findViewById(R.id.amountEditText), "5")
        click(main, R.id.bankButton)
        click(main, R.id.checkoutYesTextView)
        leaveAtOnce(main)
        waitForSnackbar(main, main.getString(R.string.add_card_please))
        assertEquals(0, backend.balanceOf(userId))
    }

    @Test
    fun topUpByBankOpensThePaymentPageAndHandlesItsAddresses() {
        val main = startLoggedIn()
        openBalance(main)
        click(main, R.id.main_paysera)
        waitUntil { shown(main, R.id.amountEditText) }
        val amount = main.findViewById<EditText>(R.id.amountEditText)
        type(amount, ".")
        click(main, R.id.payseraButton)
        waitForSnackbar(main, main.getString(R.string.please_enter_sum))
        type(amount, "57")
        click(main, R.id.payseraButton)
        // The expected address holds the session token, the bank_id the app sends and the amount
        // as typed.
        val page = bankPage(main, System.getProperty("autopildyk.api.url") + "pay/payment?token=${Api.instance.token}&bank_id=2&amount=57")
        // Declined by the billing stand-in: the error address goes back with a message.
        val webView = main.findViewById<WebView>(R.id.webView1)
        // follow turns the page's "pay" link into the backend's redirect address, which the
        // WebView client then takes over.
        openInWebView(main, follow(page, "pay"))
        // The expected toast text ends with a space and is compared exactly.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Nepavyko papildyti sąskaitos " }
        waitUntil { shown(main, R.id.payseraButton) }
        // The page may still report its loading after the screen has gone.
        shadowOf(webView).webViewClient.onPageStarted(webView, page, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        backend.approvePayments = true
        click(main, R.id.payseraButton)
        // Null skips the address check this time.
        openInWebView(main, follow(bankPage(main, null), "pay"))
        waitUntil { shown(main, R.id.continueButton) }
        assertEquals(57, backend.balanceOf(userId))
    }

    @Test
    fun cardsListMakeDefaultDeleteAfterConfirmationAndEmptyState() {
        val main = startLoggedIn()
        // Tokens from the Stripe stand-in, which the backend resolves to their cards.
        addCard(token("4000056655665556"))
        addCard(token("5555555555554444"))
        openCards(main, 2)
        val (visa, master) = rows(main)
        // Only the last four digits show, padded with spaces and four asterisks.
        assertEquals("  ****  5556", visa.findViewById<TextView>(R.id.bankCardNumbers).text)
        assertEquals("  ****  4444", master.findViewById<TextView>(R.id.bankCardNumbers).text)
        assertEquals(R.drawable.ic_visa, logo(visa))
        assertEquals(R.drawable.ic_mastercard, logo(master))
        // The card added last is the default at first, so the second row is checked.
        assertEquals(listOf(false, true), rows(main).map { checked(it) })
        visa.findViewById<View>(R.id.selectBankCardButton).performClick()
        // The wait needs both the backend's default and the check marks to agree.
        waitUntil { cards().first { it.card.last4 == "5556" }.default && rows(main).map { checked(it) } == listOf(true, false) }
        // Without the backend a delete fails and the card stays.
        backend.offline = true
        rows(main)[1].findViewById<View>(R.id.deleteCardButton).performClick()
        click(main, R.id.confirmationYesTextView)
        waitForSnackbar(main, "Oops")
        backend.offline = false
        // The failed delete leaves both rows.
        assertEquals(2, rows(main).size)
        // A tap on the word under the other card's delete icon asks to delete it; cancel keeps
        // both cards and the default.
        tapText(rows(main)[1], main.getString(R.string.delete))
        click(main, R.id.confirmationNoTextView)
        waitUntil { main.findViewById<View>(R.id.confirmationNoTextView) == null }
        // Cancelling keeps the first card as default, as set above.
        assertEquals(listOf(true, false), cards().map { it.default })
        // Delete the default card: yes deletes it and the other becomes default.
        rows(main)[0].findViewById<View>(R.id.deleteCardButton).performClick()
        click(main, R.id.confirmationYesTextView)
        // Deleting the default makes the remaining card the default, both in the backend and in
        // its row's check mark.
        waitUntil { rows(main).size == 1 && checked(rows(main)[0]) && cards().singleOrNull()?.default == true }
        rows(main)[0].findViewById<View>(R.id.deleteCardButton).performClick()
        click(main, R.id.confirmationYesTextView)
        // With no cards left, the empty-state text takes the screen.
        waitUntil { main.findViewById<TextView>(R.id.textTextView)?.text == main.getString(R.string.empty_cards_text) }
        assertTrue(cards().isEmpty())
    }

    @Test
    fun cardRepliesAfterTheUserLeftAreKept() {
        val main = startLoggedIn()
        addCard(token("4000056655665556"))
        addCard(token("5555555555554444"))
        // Make default, then gone before the reply.
        openCards(main, 2)
        rows(main)[0].findViewById<View>(R.id.selectBankCardButton).performClick()
        leaveAtOnce(main)
        // The default is still applied on the backend although the screen has gone.
        waitUntil { cards().first { it.card.last4 == "5556" }.default }
        // The cards button of the balance screen that has gone opens nothing.
        main.findViewById<View>(R.id.toolbarCardsImageView).performClick()
        // Delete, then gone before the reply.
        openCards(main, 2)
        rows(main)[0].findViewById<View>(R.id.deleteCardButton).performClick()
        click(main, R.id.confirmationYesTextView)
        leaveAtOnce(main)
        // The delete is still done after the screen has gone.
        waitUntil { cards().size == 1 }
        // A new card added, then gone before the replies: it is still the default one.
        openAddCard(main)
        Stripe.approveCards = true
        fillCard(main, "4000056655665556", "1230")
        click(main, R.id.confirmButton)
        leaveAtOnce(main)
        waitUntil { cards().size == 2 }
        // The default in settings follows the new card even though the add-card screen had gone.
        waitUntil { SettingsController.load("detail", "", main) == cards().single { it.default }.id }
    }

    @Test
    fun addCardSavesTheApprovedTokenAsDefault() {
        val main = startLoggedIn()
        // A card already exists, so the new one must take over as the default.
        addCard("tok_visa")
        openAddCard(main)
        Stripe.approveCards = true
        fillCard(main, "4000056655665556", "1230")
        click(main, R.id.confirmButton)
        waitForSnackbar(main, main.getString(R.string.add_card_success_snack))
        waitUntil { shown(main, R.id.stopsRecyclerView) }
        val saved = cards().single { it.default }
        // The brand and last four digits come from the number typed into the form.
        assertEquals("visa" to "5556", saved.card.brand to saved.card.last4)
        assertEquals(saved.id, SettingsController.load("detail", "", main))
    }

    @Test
    fun addCardRefusesIncompleteFieldsMarksBadNumberOrExpiryAndShowsADecline() {
        val main = startLoggedIn()
        openAddCard(main)
        // Plain backgrounds, which keep the colour filter that marks a field (AppCompat's own
        // background re-tints on every state change).
        for (id in listOf(R.id.cardNoEditText, R.id.cardMonthEditText)) main.findViewById<View>(id).background = GradientDrawable()
        type(main.findViewById(R.id.cardNoEditText), "4242")
        click(main, R.id.confirmButton)
        waitForSnackbar(main, main.getString(R.string.add_card_please_fill_all_fields))
        // The expiry is refused for its year, and only the month field is marked.
        fillCard(main, "4242424242424242", "0120")
        click(main, R.id.confirmButton)
        waitForSnackbar(main, "Your card's expiration year is invalid.")
        assertTrue(red(main, R.id.cardMonthEditText) && !red(main, R.id.cardNoEditText))
        // Only the last digit differs from the number used next, and the number check refuses it.
        fillCard(main, "4242424242424241", "1230")
        click(main, R.id.confirmButton)
        waitForSnackbar(main, "Your card number is incorrect.")
        assertTrue(red(main, R.id.cardNoEditText))
        fillCard(main, "4242424242424242", "1230")
        click(main, R.id.confirmButton)
        // approveCards is still false here, so a well-formed card is declined and nothing is
        // saved.
        waitForSnackbar(main, "Your card was declined.")
        assertTrue(cards().isEmpty())
    }

    @Test
    fun orderHistoryShowsBalanceAndFinishedOrders() {
        val main = startLoggedIn(1250)
        // The order is made at 14:00:30 today, on the backend's clock.
        val now = Calendar.getInstance()
        // This moves the backend clock by the seconds between now and 14:00:30 today, a negative
        // count if that time has passed, so the order's start reads 14:00.
        val afternoon = (now.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 30) }
        backend.advanceClock((afternoon.timeInMillis - now.timeInMillis) / 1000)
        var done = false
        // Outlet 101 is reserved and then cancelled at once, which leaves one finished order.
        Api.instance.startReservation(101, true) { Api.instance.cancelReservation(it.id!!) { done = true } }
        // The drawer's last balance must show the starting 1250 before the history opens.
        waitUntil { done && main.navigationController.lastBalance.balance == 1250 }
        drawer(main, R.id.navChargeHistory)
        waitUntil { shown(main, R.id.balanceAmountTextView) }
        // 1250 cents shows as 12.50.
        assertEquals("12.50", main.findViewById<TextView>(R.id.balanceAmountTextView).text.toString())
        assertEquals("EUR", main.findViewById<TextView>(R.id.currencySymbolTextView).text.toString())
        val list = main.findViewById<RecyclerView>(R.id.ordersRecyclerView)
        waitUntil { list.adapter?.itemCount == 1 }
        // Measuring with zero specs leaves the size unspecified. The fixed layout then binds the
        // single row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The outlet id 101 appears with the prefix the app adds.
        assertEquals("VNO-101", row.findViewById<TextView>(R.id.orderOutletIdentifierTextView).text.toString())
        assertEquals("14:00", row.findViewById<TextView>(R.id.orderStartTimeTextView).text.toString())
    }

    @Test
    fun orderHistoryWithoutOrdersShowsTheEmptyState() {
        val main = startLoggedIn()
        drawer(main, R.id.navChargeHistory)
        waitUntil { main.findViewById<TextView>(R.id.textTextView)?.text == main.getString(R.string.empty_orders_text) }
    }

    @Test
    fun settingsShowsTheUserLinksAndLogsOut() {
        val main = startLoggedIn()
        // The user id is stored so the settings screen can show it.
        SettingsController.save("userId", userId, main)
        drawer(main, R.id.navSettings)
        waitUntil { shown(main, R.id.userNameTextView) }
        assertEquals(EMAIL, main.findViewById<TextView>(R.id.userNameTextView).text.toString())
        assertEquals("ID: $userId", main.findViewById<TextView>(R.id.userIdTextView).text.toString())
        // Each link is paired with a view that only its target screen shows. For cards, that is
        // the empty-state text, because this user has none.
        for ((link, target) in listOf(
            R.id.constraintLayoutChangePassword to R.id.changePasswordHolder,
            R.id.constraintLayoutCards to R.id.textTextView,
            R.id.constraintLayoutTopUp to R.id.main_bank_card
        )) {
            click(main, link)
            waitUntil { shown(main, target) }
            main.onBackPressed()
            waitUntil { main.findViewById<View>(target) == null }
        }
        // History without orders: its empty state takes the screen.
        click(main, R.id.constraintLayoutChargeHistory)
        waitUntil { main.findViewById<TextView>(R.id.textTextView)?.text == main.getString(R.string.empty_orders_text) }
        drawer(main, R.id.navSettings)
        click(main, R.id.constraintLayoutLogout)
        // After logout the app goes back to the station list.
        waitUntil { !Api.instance.loggedIn && shown(main, R.id.stopsRecyclerView) }
        waitForSnackbar(main, "Sėkmingai atsijungėte")
    }

    @Test
    fun settingsLogoutIsRefusedWhileAReservationIsActive() {
        val main = startLoggedIn()
        var reserved = false
        Api.instance.startReservation(101, true) { reserved = true }
        waitUntil { reserved }
        drawer(main, R.id.navChargePlaces)
        // The wait holds until the controller has taken up the active reservation.
        waitUntil { main.navigationController.currentReservation != null }
        drawer(main, R.id.navSettings)
        click(main, R.id.constraintLayoutLogout)
        // Logout is refused by showing the reservation screen, and the session stays logged in.
        waitUntil { shown(main, R.id.reservationTimeTextView) }
        assertTrue(Api.instance.loggedIn)
    }

    /**
     * Calls the navigation controller's handler with the drawer's menu item, without opening the
     * drawer.
     */
    private fun drawer(main: MainActivity, item: Int) {
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        main.navigationController.onNavigationItemSelected(menu.findItem(item))
    }

    private fun openBalance(main: MainActivity) {
        drawer(main, R.id.navBalance)
        waitUntil { shown(main, R.id.main_bank_card) }
    }

    /** Balance -> cards, once the list shows this many. */
    private fun openCards(main: MainActivity, count: Int) {
        openBalance(main)
        click(main, R.id.toolbarCardsImageView)
        waitUntil { rows(main).size == count }
    }

    /** Balance -> bank card, once the default card id (if any) has come back. */
    private fun openCardTopUp(main: MainActivity) {
        openBalance(main)
        // This is an empty string when there is no default card, and "detail" must then read back
        // as empty.
        val default = cards().firstOrNull { it.default }?.id ?: ""
        click(main, R.id.main_bank_card)
        waitUntil { shown(main, R.id.amountEditText) && SettingsController.load("detail", "", main) == default }
    }

    private fun openAddCard(main: MainActivity) {
        openBalance(main)
        click(main, R.id.toolbarCardsImageView)
        // The list shows either rows or its empty state. The test waits for either before tapping
        // add.
        waitUntil { rows(main).isNotEmpty() || shown(main, R.id.textTextView) }
        click(main, R.id.toolbarAddCardImageView)
        waitUntil { shown(main, R.id.cardNoEditText) }
    }

    private fun fillCard(main: Activity, number: String, expiry: String) {
        for ((id, text) in listOf(R.id.cardNoEditText to number, R.id.cardMonthEditText to expiry,
                R.id.cardCVVEditText to "123", R.id.cardHolderName to "Jonas Jonaitis")) {
            // Each field is cleared, then typed into, so a refill replaces the old text.
            main.findViewById<EditText>(id).setText("")
            type(main.findViewById(id), text)
        }
    }

    /**
     * A field counts as marked when its background's colour filter uses colorListRed.
     */
    private fun red(main: Activity, id: Int): Boolean =
        (main.findViewById<View>(id).background.colorFilter as? PorterDuffColorFilter)?.color == main.getColor(R.color.colorListRed)

    /** The address the WebView was given; the page is fetched from the backend as the WebView would. */
    private fun bankPage(main: Activity, expected: String?): String {
        waitUntil { shown(main, R.id.webView1) }
        val url = shadowOf(main.findViewById<WebView>(R.id.webView1)).lastLoadedUrl
        expected?.let { assertEquals(it, url) }
        // The page is fetched over HTTP by the test itself and returned as HTML.
        return URL(url).readText()
    }

    /** Follows the page's link with the given id to the address the backend redirects to. */
    private fun follow(page: String, id: String): String {
        // The !! fails the test when the page has no link with that id.
        val href = Regex("id=\"$id\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        val connection = URL(href).openConnection() as HttpURLConnection
        // Redirects are off so that the Location header is returned rather than followed.
        connection.instanceFollowRedirects = false
        return connection.getHeaderField("Location")
    }

    /** Hands an address to the WebView's client as a WebView on this API level does. */
    private fun openInWebView(main: Activity, url: String) {
        val webView = main.findViewById<WebView>(R.id.webView1)
        // The app takes its own addresses, so the WebView doesn't load them.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
    }

    private fun addCard(token: String) {
        var added = false
        // Failures are ignored, so a failed add ends in the waitUntil timeout.
        Api.instance.addNewStripeCard(token, { added = true }, { })
        waitUntil { added }
    }

    /** A token from the Stripe stand-in for a card with this number, as the add-card screen gets one. */
    private fun token(number: String): String {
        // This turns approval on for the rest of the test, until declineCards runs.
        Stripe.approveCards = true
        var id: String? = null
        Stripe(RuntimeEnvironment.getApplication(), "").createToken(Card.create(number, 12, 2030, "123"), object : ApiResultCallback<Token> {
            override fun onSuccess(result: Token) { id = result.id }
            override fun onError(error: Exception) {}
        })
        waitUntil { id != null }
        return id!!
    }

    private fun cards(): List<StripeCard> {
        var list: List<StripeCard>? = null
        // A null list comes back as empty.
        Api.instance.getStripeCards({ }, { list = it.orEmpty() })
        waitUntil { list != null }
        return list!!
    }

    private fun rows(main: Activity): List<View> {
        // Returns empty while the cards screen is not shown.
        val list = main.findViewById<RecyclerView>(R.id.cardsRecyclerView) ?: return emptyList()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** A finger's tap on the row at the middle of the view showing this text. */
    private fun tapText(row: View, text: String) {
        // Exactly one view in the row may show the text, or single() fails.
        val found = ArrayList<View>().also { row.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
        var x = found.width / 2f
        var y = found.height / 2f
        var view = found
        // The view's offsets are added up to the row, which turns the middle of the found view
        // into the row's own coordinates, as tap expects.
        while (view !== row) {
            x += view.left
            y += view.top
            view = view.parent as View
        }
        tap(row, x, y)
    }

    /**
     * A row counts as default when its button background comes from R.drawable.ic_checked_circle.
     */
    private fun checked(row: View) =
        shadowOf(row.findViewById<View>(R.id.selectBankCardButton).background).createdFromResId == R.drawable.ic_checked_circle

    private fun shown(main: Activity, id: Int) = main.findViewById<View>(id)?.isShown == true

    private fun click(main: Activity, id: Int) {
        // Waits until the view is shown before clicking it, so a screen still opening is clicked
        // once it is ready.
        waitUntil { shown(main, id) }
        main.findViewById<View>(id).performClick()
    }

    /**
     * Appends one character at a time, so the text watchers run after each key as they would when
     * typing.
     */
    private fun type(edit: EditText, text: String) = text.forEach { edit.append(it.toString()) }

}
