/*
 * Empty-state screen showing the notice for having no orders.
 */
package lt.zalrovio.autopildyk.fragments

import lt.zalrovio.autopildyk.R

class EmptyOrdersTextFragment : EmptyTextFragment(R.string.empty_orders_text) {
    companion object {
        @JvmStatic
        fun newInstance() = EmptyOrdersTextFragment()
    }
}
