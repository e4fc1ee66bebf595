/*
 * Empty callback used as the failure step when adding a card.
 */
package lt.zalrovio.autopildyk.api

internal object AddNewBankCardNoop: () -> Unit {

    override fun invoke() { }

}
