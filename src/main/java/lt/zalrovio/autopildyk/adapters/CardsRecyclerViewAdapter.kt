/*
 * Shows the saved bank cards from a CardsResponse as a list with one row per entry in
 * cards.details, and marks one card as chosen. The chosen card is the one whose
 * recurringDetailReference equals the shared field detail, which is first read from
 * SettingsController under the key "detail". Tapping a row or its button stores that row's
 * reference in detail, redraws every row so only the new match shows as checked, and then passes
 * the reference to onSelectedClicked.
 */
package lt.zalrovio.autopildyk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.CardsResponse
import lt.zalrovio.autopildyk.helpers.GlideApp
import lt.zalrovio.autopildyk.helpers.SettingsController

class CardsRecyclerViewAdapter(val context: Context, private var cards: CardsResponse, val onSelectedClicked: (String) -> Unit) :
        RecyclerView.Adapter<CardsRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iconURI = ""
        var detailReference = ""

        val cardProviderImageView: ImageView = itemView.findViewById(R.id.merchantLogoImageView)
        val cardNoTextView: TextView = itemView.findViewById(R.id.bankCardNumbers)
        val selectBankCardButton: ImageButton = itemView.findViewById(R.id.selectBankCardButton)


    }


    /**
     * Reference of the chosen card, compared with each row's reference while binding; while it is
     * null, no row shows as checked.
     */
    private var detail: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.bank_card_cell, parent, false))
            .apply {

                // Every new holder reads the stored value again and replaces what detail held in
                // memory. With a null default, no row is checked until a value has been stored.
                detail = SettingsController.load("detail", null, context)
            }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardInfoDetail = cards.details[position]
        // The variant string picks the logo: "visa" and "mc" load their drawables, and other
        // variants load no image here.
        holder.iconURI = cardInfoDetail.recurringDetail.variant

        if (holder.iconURI == "visa" && holder.cardProviderImageView != null) {
            GlideApp.with(holder.cardProviderImageView)
                    .load(R.drawable.ic_visa)
                    .into(holder.cardProviderImageView)
        }
        if (holder.iconURI == "mc" && holder.cardProviderImageView != null) {
            GlideApp.with(holder.cardProviderImageView)
                    .load(R.drawable.ic_mastercard)
                    .into(holder.cardProviderImageView)
        }

        // The checked icon is wrapped through DrawableCompat before it is set as the background.
        // Any other row gets the unchecked icon, so a recycled holder does not keep the checked
        // state of the row it showed before.
        if (cardInfoDetail.recurringDetail.recurringDetailReference == detail) {
            val unwrappedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)
            val wrappedDrawable = unwrappedDrawable?.let { DrawableCompat.wrap(it) }
            holder.selectBankCardButton.background = wrappedDrawable
        } else {
            holder.selectBankCardButton.setBackgroundResource(R.drawable.ic_unchecked_circle)
        }

        // A masked prefix goes before the stored number, so "1234" is shown as "  ****  1234".
        holder.cardNoTextView.text = "  ****  " + cardInfoDetail.recurringDetail.card.number
        holder.selectBankCardButton?.setOnClickListener {
            val unwrappedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)
            val wrappedDrawable = unwrappedDrawable?.let { DrawableCompat.wrap(it) }
            holder.selectBankCardButton.background = wrappedDrawable
            // The card checked before is drawn unchecked again.
            detail = cardInfoDetail.recurringDetail.recurringDetailReference
            // Rebinds every row against the new detail, so only the tapped card matches.
            notifyDataSetChanged()
            // The callback runs after detail has been updated, so the list already shows the new
            // choice.
            onSelectedClicked(cardInfoDetail.recurringDetail.recurringDetailReference)
        }

        // Tapping anywhere on the row behaves the same as tapping the select button.
        holder.itemView.setOnClickListener {
            val unwrappedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)
            val wrappedDrawable = unwrappedDrawable?.let { DrawableCompat.wrap(it) }
            holder.selectBankCardButton.background = wrappedDrawable
            detail = cardInfoDetail.recurringDetail.recurringDetailReference
            notifyDataSetChanged()
            onSelectedClicked(cardInfoDetail.recurringDetail.recurringDetailReference)
        }

    }

    override fun getItemCount(): Int {
        return cards.details.size
    }

}
