/*
 * Empty-state screen showing the notice for having no saved cards.
 */
package lt.zalrovio.autopildyk.fragments

import lt.zalrovio.autopildyk.R

class EmptyCardsTextFragment : EmptyTextFragment(R.string.empty_cards_text) {
    companion object {
        @JvmStatic
        fun newInstance() = EmptyCardsTextFragment()
    }
}
