/*
 * Shows a list of saved payment cards as rows with a brand logo, masked last four digits, a
 * selection indicator and a delete button. onCreateViewHolder inflates the row layout, and
 * ViewHolder looks up its views once per row. onBindViewHolder fills those views from the card at
 * the given position and wires the clicks. Tapping the select button or the whole row marks that
 * row's indicator as checked and passes the card id to onSelectedClicked. The delete button passes
 * the id to onDeleteClicked.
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
import lt.zalrovio.autopildyk.api.models.StripeCard
import lt.zalrovio.autopildyk.helpers.GlideApp

class StripeCardsRecyclerViewAdapter(val context: Context,
                                  private val cards: List<StripeCard>,
                                  val onSelectedClicked: (id: String) -> Unit,
                                  val onDeleteClicked: (id: String) -> Unit) :
    RecyclerView.Adapter<StripeCardsRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardProviderImageView = itemView.findViewById<ImageView>(R.id.merchantLogoImageView)
        val cardNoTextView = itemView.findViewById<TextView>(R.id.bankCardNumbers)
        val selectBankCardButton = itemView.findViewById<ImageButton>(R.id.selectBankCardButton)
        val deleteCardButton = itemView.findViewById<ImageButton>(R.id.deleteCardButton)
        /**
         * Reassigned on every bind, so it always holds the brand of the card currently bound to
         * this row.
         */
        var brand = ""
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): StripeCardsRecyclerViewAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bank_card_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: StripeCardsRecyclerViewAdapter.ViewHolder, position: Int) {
        val card = cards[position]
        holder.brand = card.card.brand

        // Only the exact strings "visa" and "mastercard" load a logo; any other brand loads
        // nothing.
        if (holder.brand == "visa" && holder.cardProviderImageView != null) {
            GlideApp.with(holder.cardProviderImageView).load(R.drawable.ic_visa).into(holder.cardProviderImageView)
        }

        if (holder.brand == "mastercard" && holder.cardProviderImageView != null) {
            GlideApp.with(holder.cardProviderImageView).load(R.drawable.ic_mastercard).into(holder.cardProviderImageView)
        }

        // Both branches set the background, so a recycled row reflects the default flag of its new
        // card.
        if (card.default) {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)

            // If the drawable cannot be loaded, the button is left with no background.
            holder.selectBankCardButton.background = if (drawable != null) {
                DrawableCompat.wrap(drawable)
            } else {
                null
            }
        } else {
            holder.selectBankCardButton.setBackgroundResource(R.drawable.ic_unchecked_circle)
        }

        // For example, last4 "4242" displays as "  ****  4242".
        holder.cardNoTextView.text = "  ****  ${card.card.last4}"

        // Only this row's button is restyled here; the card's default flag is unchanged until the
        // adapter binds the row again.
        holder.selectBankCardButton?.setOnClickListener {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)

            holder.selectBankCardButton.background = if (drawable != null) {
                DrawableCompat.wrap(drawable)
            } else {
                null
            }

            onSelectedClicked(card.id)
        }

        holder.deleteCardButton?.setOnClickListener {
            onDeleteClicked(card.id)
        }

        // A tap anywhere on the row has the same effect as the select button.
        holder.itemView.setOnClickListener {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_checked_circle, null)

            holder.selectBankCardButton.background = if (drawable != null) {
                DrawableCompat.wrap(drawable)
            } else {
                null
            }

            onSelectedClicked(card.id)
        }
    }

    /**
     * One row per card.
     */
    override fun getItemCount(): Int {
        return cards.size
    }
}
