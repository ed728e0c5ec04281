/*
 * Lists one row per month with its name and formatted total, and reports a tapped month to the
 * fragment's listener. showCatalog replaces the months and refreshes the list. setHistoryType must
 * be called before any row is tapped, because the click handler reads the lateinit historytype.
 * The tapped month's position is looked up again in catalogHistory at click time instead of using
 * the adapter position.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.ui.fragments.MonthAggregateFragment

class MonthAggrAdapter(val context: Context, val monthAggreListener: MonthAggregateFragment.OnMonthAggregateListener) : RecyclerView.Adapter<MonthAggrAdapter.MonthAggrViewHolder>() {

    /**
     * Null until showCatalog; while null, getItemCount reports 0 and binding does nothing.
     */
    internal var catalogHistory: List<CatalogHistory>? = null

    /**
     * Passed unchanged to onMonthSelect on every tap; reading it before setHistoryType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var historytype: HistoryType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthAggrViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_months_aggr, parent, false)
        return MonthAggrViewHolder(v)
    }

    override fun onBindViewHolder(holder: MonthAggrViewHolder, position: Int) {
        if (catalogHistory != null) {
            val item = catalogHistory!![position]!!
            holder.bind(item)
        }
    }

    override fun getItemCount(): Int {
        return if (catalogHistory == null) 0 else catalogHistory!!.size
    }

    fun setHistoryType(type: HistoryType) {
        this.historytype = type
    }

    fun showCatalog(list: List<CatalogHistory>) {
        catalogHistory = list
        notifyDataSetChanged()
    }

    inner class MonthAggrViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var currentMonth: CatalogHistory? = null

        fun bind(catalogMonth: CatalogHistory) {
            currentMonth = catalogMonth
            itemView.findViewById<TextView>(R.id.monthName).text = currentMonth?.monthName
            itemView.findViewById<TextView>(R.id.monthAggrvalue).text = currentMonth?.monthValue!!.currencyFormatter(context)
            // Compares the raw monthValue, not the formatted text, so only that exact string turns
            // the amount green; any other keeps the layout's colour.
            if (currentMonth?.monthValue!! == "0 ₽")
                itemView.findViewById<TextView>(R.id.monthAggrvalue).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.green, null))
            else
                itemView.findViewById<TextView>(R.id.monthAggrvalue).setTextColor(Color.parseColor("#343434"))
            // The listener is replaced on every bind; indexOf returns the index of the first
            // element equal to currentMonth in the list held when the tap happens.
            itemView.setOnClickListener {
                monthAggreListener.onMonthSelect(catalogHistory!!.indexOf(currentMonth!!), historytype)
            }
        }

    }
}
