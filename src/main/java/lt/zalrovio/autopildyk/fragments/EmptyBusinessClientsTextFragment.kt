/*
 * Empty-state screen showing the notice for an empty list of business clients.
 */
package lt.zalrovio.autopildyk.fragments

import lt.zalrovio.autopildyk.R

class EmptyBusinessClientsTextFragment : EmptyTextFragment(R.string.empty_business_clients_text) {
    companion object {
        @JvmStatic
        fun newInstance() = EmptyBusinessClientsTextFragment()
    }
}
