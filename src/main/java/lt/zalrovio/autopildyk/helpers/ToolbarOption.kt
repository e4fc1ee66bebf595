/*
 * Enumerates nine toolbar choices; ordinals follow declaration order, with MAP at zero.
 */
package lt.zalrovio.autopildyk.helpers

enum class ToolbarOption {
    MAP, SEARCH, FILTER, BURGER, LIST, BACK, CANCEL, ADD_BANK_CARD, CARDS
}
