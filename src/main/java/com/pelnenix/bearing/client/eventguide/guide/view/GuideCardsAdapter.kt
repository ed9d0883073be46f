/*
 * Feeds a list of GuideCard items to a RecyclerView, inflating one base card layout per holder and
 * letting each card add its own content views into it.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.util.BindableAdapter
import com.pelnenix.bearing.databinding.GuideCardBaseBinding

/**
 * Adapter binding [GuideCard] items into card views.
 */
class GuideCardsAdapter : RecyclerView.Adapter<GuideCardsAdapter.ViewHolder>(), BindableAdapter<GuideCard> {

    private var cards = emptyList<GuideCard>()

    /**
     * Replacing the list redraws everything, while notifyItemsChanged rebinds only the given
     * positions, which must be valid indexes in the current list.
     */
    override fun setData(data: List<GuideCard>) {
        cards = data
        notifyDataSetChanged()
    }

    override fun notifyItemsChanged(positions: Set<Int>) {
        positions.forEach {
            notifyItemChanged(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = GuideCardBaseBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(cards[position])
    }

    /**
     * Returning the position makes every position its own view type, so a holder is only reused
     * for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount() = cards.size

    inner class ViewHolder(private val baseBinding: GuideCardBaseBinding) : RecyclerView.ViewHolder(baseBinding.root) {
        fun bind(card: GuideCard) {
            with(baseBinding) {
                // 25 is the data binding variable id of the card
                setVariable(25, card)
                cardContainer.id = card.id
                // Holders can be rebound, so old content views are cleared before the card adds
                // new ones.
                cardContent.removeAllViews()
                card.bindContentsToParent(cardContent)
                executePendingBindings()
            }
        }
    }
}
