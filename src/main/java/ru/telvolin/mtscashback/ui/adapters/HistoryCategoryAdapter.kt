/*
 * Lists the categories of one month taken from a history array, one row per entry of that month's
 * categoriesList. showHistory stores the array and the month index and refreshes the list, and
 * both getItemCount and onBindViewHolder read that same month. Each row shows the category name,
 * its amount formatted as currency and an icon loaded from the category's icon value. Tapping a
 * row passes its position, the current month index and the adapter's historyType to the listener.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.Picasso

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistoryCategory
import ru.telvolin.mtscashback.ui.fragments.HistoryMonthDetailFragment

class HistoryCategoryAdapter(
    val context: Context,
    val historyType: HistoryType,
    val clickListener: HistoryMonthDetailFragment.OnHistoryMonthDetailListener
) : RecyclerView.Adapter<HistoryCategoryAdapter.HistoryItemViewHolder>() {
    /**
     * Stays null until showHistory is called, so getItemCount returns 0 and no row is bound before
     * data arrives.
     */
    private var history: Array<CatalogHistory>? = null
    private var positionMonth = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_history_category, parent, false)
        return HistoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        // positionMonth must be a valid index into history, or get throws.
        holder.bind(history?.get(positionMonth)!!.categoriesList[position], position)
    }

    override fun getItemCount(): Int {
        return history?.get(positionMonth)?.categoriesList?.size ?: 0
    }

    /**
     * Replaces the data and the month together, then rebinds every visible row, because no finer
     * change notification is sent.
     */
    fun showHistory(list: Array<CatalogHistory>, positionMonth: Int) {
        this.history = list
        this.positionMonth = positionMonth
        notifyDataSetChanged()
    }

    inner class HistoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var currentHistory: CatalogHistoryCategory? = null
        /**
         * Reset on every bind so the click listener, created once per holder, reports the row this
         * recycled holder shows now.
         */
        internal var pos: Int = 0;

        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // positionMonth is read from the adapter when the tap happens, so it follows
                    // the latest showHistory call.
                    clickListener.onCategorySelect(pos, positionMonth, historyType)
                }
            })
        }

        fun bind(catalogHistoryCategory: CatalogHistoryCategory, position: Int) {
            pos = position
            currentHistory = catalogHistoryCategory

            itemView.findViewById<TextView>(R.id.txtCategory).text = catalogHistoryCategory.category
            itemView.findViewById<TextView>(R.id.txtValue).text = catalogHistoryCategory.amount.currencyFormatter(context)

            val catImage: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.imgCategory)
            Picasso.with(context).load(catalogHistoryCategory.icon).into(catImage)
        }

    }
}
