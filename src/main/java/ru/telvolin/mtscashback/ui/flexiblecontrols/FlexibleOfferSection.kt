/*
 * Defines a FlexibleAdapter row for an offer section that belongs to a FlexibleOfferHeadItem
 * header passed to the base class. Two sections are equal when their ids match. Binding sets no
 * view content, so the row shows only what its layout defines, and each bind writes a debug log
 * line.
 */
package ru.telvolin.mtscashback.ui.flexiblecontrols

import android.util.Log
import android.view.View

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import ru.telvolin.mtscashback.R

class FlexibleOfferSection(
    private var id: Int,
    private var title: String,
    headItem: FlexibleOfferHeadItem
) : AbstractSectionableItem<FlexibleOfferSection.FlexibleOfferSectionHolder, FlexibleOfferHeadItem>(headItem) {

    private val TAG = this.javaClass.simpleName

    /**
     * Equality and hash use id only, so two sections with the same id but different titles count
     * as one.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun equals(other: Any?): Boolean = if (other is FlexibleOfferSection) {
        id == other.id
    } else false

    override fun getLayoutRes(): Int {
        return R.layout.item_flexible_offer_section
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleOfferSectionHolder {
        return FlexibleOfferSectionHolder(view, adapter)
    }

    /**
     * holder is dereferenced with !!, and payloads and position are ignored.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: FlexibleOfferSectionHolder?, position: Int, payloads: MutableList<Any?>?) {
        holder!!.bindSectionView()
    }

    inner class FlexibleOfferSectionHolder(viewHolder: View, adapterHolder: FlexibleAdapter<IFlexible<*>>)
        : FlexibleViewHolder(viewHolder, adapterHolder) {

        fun bindSectionView() {
            Log.d(TAG, "bindSectionView")
        }

    }

}
