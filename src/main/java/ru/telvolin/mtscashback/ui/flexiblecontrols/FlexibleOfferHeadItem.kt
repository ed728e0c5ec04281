/*
 * Defines a FlexibleAdapter header item that shows one title string using the
 * item_flexible_offer_head layout. The adapter builds a holder through createViewHolder, then
 * calls bindViewHolder, which hands the item's title to the holder's setTitle. Identity rests only
 * on the id, so two items with the same id but different titles count as equal.
 */
package ru.telvolin.mtscashback.ui.flexiblecontrols

import android.view.View
import android.widget.TextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import ru.telvolin.mtscashback.R

class FlexibleOfferHeadItem(private val id: Int, private val title: String) : AbstractHeaderItem<FlexibleOfferHeadItem.FlexibleOfferHeadViewHolder>() {
    /**
     * Uses only the id, matching equals, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other is FlexibleOfferHeadItem) {
            return this.id == other.id
        }
        return false
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleOfferHeadViewHolder {
        return FlexibleOfferHeadViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: FlexibleOfferHeadViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        // A null holder throws here rather than being skipped.
        holder!!.setTitle(this.title)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_flexible_offer_head
    }

    inner class FlexibleOfferHeadViewHolder(private val viewHolder: View, private val adapter: FlexibleAdapter<IFlexible<*>>) : FlexibleViewHolder(viewHolder, adapter, true) {
        fun setTitle(pTitle: String) {
            // The title view is looked up again on each bind.
            val v = viewHolder.findViewById<TextView>(R.id.offerHeadTitle)
            v.text = pTitle
        }
    }
}
