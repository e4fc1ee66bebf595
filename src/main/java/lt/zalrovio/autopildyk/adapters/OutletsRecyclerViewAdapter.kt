/*
 * Shows outlets as rows with a status label, a background and an optional action button, and
 * passes a tapped outlet to the callback given at construction. A shared state, CHARGE by default,
 * decides which action the button offers on free outlets. changeState swaps that state and rebinds
 * every row, so a caller switches modes without replacing the list. onBindViewHolder picks the
 * label and background from the outlet's status code, and for free outlets also from the state and
 * the charge method.
 */
package lt.zalrovio.autopildyk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.Outlet
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.format

class OutletsRecyclerViewAdapter(
    private var outlets: List<Outlet>,
    private val onOutletClickListener: (Outlet) -> Unit
) :
    RecyclerView.Adapter<OutletsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Which action the row button offers on a free outlet; NONE hides it.
     */
    enum class State {
        CHARGE,
        RESERVE,
        NONE
    }

    private var state = State.CHARGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.outlets_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = outlets[position]

        val type = FilterController.Type.values()[item.type - 1]

        holder.outletIdentifierTextView.text = item.identifier
        holder.outletPowerTextView.text = item.power
        // The listener is set again on every bind, so a recycled row reports the outlet it now
        // shows, not the one it showed before.
        holder.button.setOnClickListener {
            onOutletClickListener(item)
        }

        // Each branch sets the button's visibility and yields a (label, background) pair; status 0
        // is the only one that can show the button.
        val (text, background) = when(item.status) {
            0 -> {
                when (state) {
                    State.CHARGE -> {
                        holder.button.setText(R.string.charge_text)
                        holder.button.visibility = View.VISIBLE
                    }

                    State.RESERVE -> {
                        // Outlets with the fixed charge method get no reserve button.
                        if (item.chargeMethod != "fixed") {
                            holder.button.setText(R.string.reserve_text)
                            holder.button.visibility = View.VISIBLE
                        } else {
                            holder.button.visibility = View.GONE
                        }
                    }

                    State.NONE -> {
                        holder.button.visibility = View.GONE
                    }
                }
                // The tariff is divided by 100 before formatting: a tariff of 2550 becomes 25.5,
                // which is passed to format(2) and followed by the currency and "/ kWh".
                if (item.chargeMethod == "kwh") {
                    "${(item.tariff.toDouble() / 100.0).format(2)} ${item.currency} / kWh" to R.drawable.button_available_details_outlets_cell
                } else {
                    item.pricing to R.drawable.button_available_details_outlets_cell
                }
            }

            1 -> {
                holder.button.visibility = View.GONE
                "Rezervuota" to R.drawable.button_busy_details_outlets_cell
            }

            2 -> {
                holder.button.visibility = View.GONE
                "Užimta" to R.drawable.button_busy_details_outlets_cell
            }

            else -> {
                holder.button.visibility = View.GONE
                "Laikinai neveikia" to R.drawable.button_not_available_details_outlets_cell
            }
        }

        holder.cellRoot.setBackgroundResource(background)
        holder.content.text = text
    }

    fun changeState(state: State) {
        this.state = state
        // Every row is rebound because the state changes the button on each free outlet, not just
        // on one position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = outlets.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val outletPowerTextView: TextView = itemView.findViewById(R.id.outletPowerTextView)
        val outletIdentifierTextView: TextView = itemView.findViewById(R.id.outletIdentifierTextView)
        val button: Button = itemView.findViewById(R.id.button)
        val cellRoot : ConstraintLayout = itemView.findViewById(R.id.cellRoot)
        val content : TextView = itemView.findViewById(R.id.content)
    }
}
