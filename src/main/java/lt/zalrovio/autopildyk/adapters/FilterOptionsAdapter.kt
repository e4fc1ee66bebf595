/*
 * Shows one switch row for each FilterController.Type value, in enum order. The rows read and
 * write the options map of the shared FilterController instance. A type with no entry in the map
 * is shown as off, and each toggle writes the new value straight back to the map. The listener is
 * removed when a holder is recycled.
 */
package lt.zalrovio.autopildyk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.helpers.FilterController

import timber.log.Timber

class FilterOptionsAdapter : RecyclerView.Adapter<FilterOptionsAdapter.ViewHolder>() {

    val options = FilterController.Type.values()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val switch: SwitchCompat = itemView.findViewById(R.id.parameterSwitch)
        val switchImageView: ImageView = itemView.findViewById(R.id.filterLogoImageView)
        val separatorLineView: View = itemView.findViewById(R.id.separatorLineView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_cell, parent, false))
    }

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val type = options[position]
        // A type missing from the map counts as unchecked.
        val isChecked = FilterController.getInstance().options[type] ?: false

        Timber.d("option: $type value: $isChecked")

        holder.switch.setText(type.nameStringId)
        holder.switchImageView.setImageResource(type.imageRes)
        // isChecked is set before this binding's listener is attached, so showing the stored value
        // is not written back as a change.
        holder.switch.isChecked = isChecked

        // The map holds the value the user chose; nothing is redrawn after a toggle.
        holder.switch.setOnCheckedChangeListener { _, checked ->
            FilterController.getInstance().options[type] = checked
        }

        holder.separatorLineView.visibility = if (type.showUpLine) View.VISIBLE else View.GONE
        // Both branches set the padding, so a recycled row does not keep the top padding of an
        // earlier type. setPadding takes pixels.
        if (type.topPadding) {
            holder.itemView.setPadding(0, 80, 0, 0)
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Without this, a holder waiting in the pool could still write to the entry of the type it
     * showed before once isChecked is changed.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.switch.setOnCheckedChangeListener(null)
        super.onViewRecycled(holder)
    }
}
