/*
 * Turns a list of orders into rows of the order_cell layout for a RecyclerView. onCreateViewHolder
 * inflates a row, and its ViewHolder looks up the row's views once. onBindViewHolder then fills
 * those views from the order at the given position. It uses parseDate to split the start and end
 * timestamps into date and time strings, and Glide to load the provider logo and the type icon.
 */
package lt.zalrovio.autopildyk.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar
import java.util.Locale

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.Order
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.GlideApp

class OrdersRecyclerViewAdapter(
    private var orders: List<Order>
) :
    RecyclerView.Adapter<OrdersRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.order_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = orders[position]

        // Order types are numbered from 1, so type 1 selects the first FilterController.Type
        // constant; a type of 0, or one above the number of constants, throws an index exception.
        val type = FilterController.Type.values()[item.type - 1]

        holder.outletIdentifierTextView.text = item.identifier
        holder.outletAddressTextView.text = "${item.street}, ${item.city}"
        // The start timestamp supplies both the date and the start time shown in the row.
        val (startDate, startTime) = parseDate(item.startTime)
        holder.outletOrderDateTextView.text = startDate
        holder.outletOrderStartTimeTextView.text = startTime
        val (endDate, endTime) = parseDate(item.endTime)
        holder.outletOrderEndTimeTextView.text = endTime
        holder.orderAmountTextView.text = "${item.totalPrice}"

        // Set image
        GlideApp.with(holder.outletProviderImageView).load(item.imageUrl).into(holder.outletProviderImageView)

        // The type icon is loaded from a local resource id rather than a URL, through the same
        // Glide call chain as the logo.
        GlideApp.with(holder.outletTypeImageView).load(type.imageRes).into(holder.outletTypeImageView)
    }

    private fun parseDate(timestamp : Long): Pair<String, String> {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        // The timestamp arrives in seconds while Calendar expects milliseconds, so 90 becomes
        // 90000; fields are then read in the device's default time zone.
        calendar.timeInMillis = timestamp * 1000L
        val date = DateFormat.format("dd-MM-yyyy", calendar).toString()
        // A 24-hour clock, so 13:05 renders as "13:05".
        val time = DateFormat.format("HH:mm", calendar).toString()
        return Pair(date, time)
    }

    override fun getItemCount(): Int = orders.size

    /**
     * Holds one row's views, found once at inflation, so rebinding a recycled row needs no further
     * lookups.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderAmountTextView: TextView = itemView.findViewById(R.id.orderAmountTextView)
        val outletIdentifierTextView: TextView = itemView.findViewById(R.id.orderOutletIdentifierTextView)
        val outletTypeImageView: AppCompatImageView = itemView.findViewById(R.id.outletTypeImageView)
        val outletProviderImageView: ImageView = itemView.findViewById(R.id.outletProviderLogoImageView)
        val outletAddressTextView: TextView = itemView.findViewById(R.id.outletAddressTextView)
        val outletOrderDateTextView: TextView = itemView.findViewById(R.id.orderDateTextView)
        val outletOrderStartTimeTextView: TextView = itemView.findViewById(R.id.orderStartTimeTextView)
        val outletOrderEndTimeTextView: TextView = itemView.findViewById(R.id.orderEndTimeTextView)
    }
}
