/*
 * Shows the accruals of one selected month as a list of rows. showHistory stores the full history,
 * a list of indexes into the chosen month's accruals and the month position, then refreshes the
 * list. onBindViewHolder resolves each row position through getAccrual to a CatalogAccural and
 * hands it to the view holder, whose tap forwards certificate data to the fragment's listener.
 * showHistory has to run before the list is laid out, since getItemCount and getAccrual
 * dereference the stored lists with !!.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageView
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

class HistoryDetailAdapter(val context: Context, val clickListener: HistoryMonthDetailFragment.OnHistoryMonthDetailListener) : RecyclerView.Adapter<HistoryDetailAdapter.HistoryItemViewHolder>() {

    /**
     * Index into history of the month whose accruals are shown; getAccrual combines it with
     * accruals.
     */
    private var positionMonth: Int = 0
    private var accruals: List<Int>? = null
    private var history: List<CatalogHistory>? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_history_detail, parent, false)
        return HistoryItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        val item = getAccrual(position)
        holder.bind(item!!, position)
    }

    // accruals holds indexes into the accruals list of the selected month
    private fun getAccrual(i: Int): CatalogAccural? {
        // Two-step lookup: with accruals [4, 7], row position 1 reads entry 7 of the selected
        // month's accuralsList.
        val accuralsId = accruals!![i]
        return history!![positionMonth].accuralsList[accuralsId]
    }

    override fun getItemCount(): Int {
        return accruals!!.size
    }

    fun showHistory(accruals: List<Int>, positionMonth: Int, list: List<CatalogHistory>) {
        this.history = list
        this.accruals = accruals
        this.positionMonth = positionMonth
        notifyDataSetChanged()
    }

    inner class HistoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind; the click listener registered once in init reads it at tap time, so a
         * recycled holder acts on the accrual it currently shows.
         */
        private var currentAccural: CatalogAccural? = null

        init {
            itemView.setOnClickListener { showCertificate() }
        }

        internal fun showCertificate() {
            val accural = currentAccural!!
            // Rows whose accrual has no id ignore taps; otherwise id, expiryDate and price are
            // passed to onCertificateShow.
            if (accural.id != null)
                clickListener.onCertificateShow(accural.id!!, accural.expiryDate!!, accural.price!!)
        }

        fun bind(catalogAccural: CatalogAccural, i: Int) {
            currentAccural = catalogAccural
            // The header view in this layout is hidden on every bind.
            itemView.findViewById<TextView>(R.id.txtItemHeader).visibility = View.GONE
            // Holders are recycled, so the divider is set visible or gone on each bind; with 3
            // rows only position 2 hides it.
            if (i == itemCount - 1)
                itemView.findViewById<AppCompatImageView>(R.id.divider).visibility = View.GONE
            else
                itemView.findViewById<AppCompatImageView>(R.id.divider).visibility = View.VISIBLE

            val wordSpan = SpannableString(catalogAccural.partnerName + "\n" + catalogAccural.categoryDate)
            // Both spans start right after partnerName: for a name of length 4 they cover from the
            // line break to the end, so the date line is drawn at 0.8 size in the secondary colour
            // while the name keeps the default style.
            wordSpan.setSpan(
                RelativeSizeSpan(0.8f),
                catalogAccural.partnerName!!.length,
                wordSpan.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            wordSpan.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        context.getResources(),
                        R.color.text_secondary_color,
                        null
                    )
                ), catalogAccural.partnerName!!.length,
                wordSpan.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.txtItem).text = wordSpan

            itemView.findViewById<TextView>(R.id.txtValue).text = catalogAccural.amount!!.currencyFormatter(context)

            val idCertif = currentAccural!!.id
            val typeCertif = currentAccural!!.type

            // the certificate link is shown only for RTK accruals that have an id
            if (idCertif != null && typeCertif!! == "RTK")
                itemView.findViewById<TextView>(R.id.certificateLink).visibility = View.VISIBLE
            else
                itemView.findViewById<TextView>(R.id.certificateLink).visibility = View.GONE
        }
    }
}
