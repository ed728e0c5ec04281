/*
 * Shows one month of history as a single flat list of accruals, grouped by day, with a header on
 * the first accrual of each day. Each day holds indices into the month's accuralsList.
 * getItemCount sums the days' counts, and getAccrual turns a flat position back into a day and an
 * accrual. Before each bind, getAccrual writes the header flag and the day title onto the shared
 * accrual object. A row shows the partner name with a smaller grey date line, the formatted amount
 * and, for accruals with an id and type "RTK", a certificate link. Tapping a row that has an id
 * passes the id, expiry date and price to the listener.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogAccural
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.ui.fragments.HistoryMonthDetailFragment

class HistoryChronoAdapter(
    val context: Context,
    val clickListener: HistoryMonthDetailFragment.OnHistoryMonthDetailListener
) : RecyclerView.Adapter<HistoryChronoAdapter.HistoryItemViewHolder>() {
    /**
     * Null until showHistory runs, so getItemCount returns 0 and getAccrual is not called before
     * data arrives.
     */
    private var history: Array<CatalogHistory>? = null
    private var positionMonth = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HistoryChronoAdapter.HistoryItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_history_chrono, parent, false)
        return HistoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryChronoAdapter.HistoryItemViewHolder, position: Int) {
        holder.bind(getAccrual(position)!!)
    }

    // Maps a flat list index onto the accruals of the month's days; the first accrual of a day carries the day header
    private fun getAccrual(index: Int): CatalogAccural? {
        // Throws if history is unset or positionMonth is out of range.
        val curMonth: CatalogHistory = history!![positionMonth]
        var itemsPassed = 0

        for (catDay in curMonth.daysList) {
            // Example: two days with 2 and 3 accruals. Index 3 skips the first day (3 >= 2, so
            // itemsPassed = 2), then falls in the second (3 < 5) as its accrual 1, so it has no
            // header. Index 2 becomes accrual 0 of the second day, so it gets the header.
            if (index >= itemsPassed + catDay.accruals.size) {
                itemsPassed += catDay.accruals.size
            } else {
                // The day stores positions in the month's accuralsList, not the accrual objects.
                val acuralIndex: Int = catDay.accruals[index - itemsPassed]
                val accural: CatalogAccural = curMonth.accuralsList[acuralIndex]
                // This changes the shared accrual in place, and the header fields are set again on
                // every bind.
                accural.head = index - itemsPassed == 0
                accural.headDesc = catDay.dayTitle
                return accural
            }
        }
        // Reached only when the index is at or past the total count, and then the !! in
        // onBindViewHolder throws.
        return null
    }

    override fun getItemCount(): Int {
        var counter = 0
        if (history != null) {
            // Must sum exactly what getAccrual walks, so every index maps to an accrual.
            for (catDay in history!![positionMonth].daysList) {
                counter += catDay.accruals.size
            }
        }
        return counter
    }

    fun showHistory(list: Array<CatalogHistory>, positionMonth: Int) {
        this.history = list
        this.positionMonth = positionMonth
        notifyDataSetChanged()
    }

    inner class HistoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var currentAccural: CatalogAccural? = null
        private val TAG = HistoryItemViewHolder::class.java.simpleName

        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showCertificate()
                }
            })
        }

        internal fun showCertificate() {
            // Only accruals with an id react to a tap, and then expiryDate and price must be
            // non-null too.
            if (currentAccural!!.id != null) {
                clickListener.onCertificateShow(
                    currentAccural!!.id!!,
                    currentAccural!!.expiryDate!!,
                    currentAccural!!.price!!
                )
            }
        }

        fun bind(catalogAccural: CatalogAccural) {
            currentAccural = catalogAccural

            // Hidden first because holders are recycled, so a header from an earlier row would
            // otherwise stay visible.
            itemView.findViewById<TextView>(R.id.txtItemHeader).visibility = View.GONE
            if (catalogAccural.head) {
                itemView.findViewById<TextView>(R.id.txtItemHeader).text = catalogAccural.headDesc
                itemView.findViewById<TextView>(R.id.txtItemHeader).visibility = View.VISIBLE
            }

            val spanSubTxt = SpannableString(catalogAccural.partnerName + "\n" + catalogAccural.eventDate)
            // Both spans start at partnerName.length, so the newline and the event date are drawn
            // 80% size and grey. For example, with partner "Shop" they start at index 4.
            spanSubTxt.setSpan(
                RelativeSizeSpan(.8f),
                catalogAccural.partnerName.length,
                spanSubTxt.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spanSubTxt.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.textGrey,
                        null
                    )
                ),
                catalogAccural.partnerName.length, spanSubTxt.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.txtItem).text = spanSubTxt


            itemView.findViewById<TextView>(R.id.txtValue).text = catalogAccural.amount.currencyFormatter(context)
            // Both branches set visibility, so a recycled row never keeps a link it should not
            // have. When id is non-null, type must be non-null too.
            if (currentAccural!!.id != null && currentAccural!!.type!! == "RTK") {
                itemView.findViewById<TextView>(R.id.certificateLink).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.certificateLink).visibility = View.GONE
            }
        }

    }
}
