/*
 * Shows one switch row for each entry of FilterController.State.values, backed by the states map
 * of the shared FilterController instance. A state with no entry is shown as off, and each toggle
 * writes to the map. The old listener is cleared inside onBindViewHolder instead of on recycle,
 * and the separator line is always hidden.
 */
package lt.zalrovio.autopildyk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.helpers.FilterController

class FilterStateAdapter : RecyclerView.Adapter<FilterStateAdapter.ViewHolder>() {

    val states = FilterController.State.values

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val switch: SwitchCompat = itemView.findViewById(R.id.parameterSwitch)
        val separatorLineView: View = itemView.findViewById(R.id.separatorLineView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_cell, parent, false))
    }

    override fun getItemCount() = states.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val state = states[position]
        // A state missing from the map counts as unchecked.
        val isChecked = FilterController.getInstance().states[state] ?: false

        holder.switch.setText(state.nameStringId)
        // A recycled holder still has the listener of the row it showed before.
        holder.switch.setOnCheckedChangeListener(null)
        // The switch has no listener at this point, so setting the stored value does not write it
        // back.
        holder.switch.isChecked = isChecked

        // Captures this row's state, so a toggle updates only its entry.
        holder.switch.setOnCheckedChangeListener { _, checked ->
            FilterController.getInstance().states[state] = checked
        }

        // Hidden for every state, unlike the type rows, which decide by their own flag.
        holder.separatorLineView.visibility = View.GONE
    }
}
