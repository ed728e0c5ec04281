/*
 * Shows a list of partner offers and opens a tapped offer's link in an external viewer. showOffers
 * swaps the list, refreshes it and logs the offers as viewed; each view holder remembers its offer
 * and position on bind. A tap either shows a warning dialog first or navigates directly, depending
 * on a flag in shared preferences. The repository and analytics helper are injected from
 * App.appComponent during construction.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.repository.DataRepository

class OffersAdapter(val context: Context, val screensParent: Screens) :
    RecyclerView.Adapter<OffersAdapter.OfferItemViewHolder>() {

    private var offersList: List<CatalogOffer>? = null
    val TAG = this.javaClass.simpleName

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var analyticUtils: AnalyticsUtils

    /**
     * Injection runs in init, so both lateinit fields are filled before showOffers or any click
     * handler reads them.
     */
    init {
        App.appComponent.inject(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferItemViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_offers, parent, false)
        return OfferItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: OfferItemViewHolder, position: Int) {
        // With no list set, the row is left unbound.
        val item = offersList?.get(position)
        if (item != null)
            holder.bindOffer(item, position)
    }

    override fun getItemCount(): Int {
        return if (offersList == null) 0 else offersList!!.size
    }

    fun showOffers(offersList: List<CatalogOffer>?) {
        this.offersList = offersList
        notifyDataSetChanged()

        // Viewing is logged once per showOffers call with a non-null list, not once per bound row.
        if (offersList != null)
            analyticUtils.logViewOffersItems(screensParent, offersList)
    }

    inner class OfferItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var currentOffer: CatalogOffer? = null
        /**
         * Adapter position at bind time; navigateToWebOffer reports it 1-based.
         */
        private var lPosition: Int? = null

        fun bindOffer(catalogOffer: CatalogOffer, i: Int) {
            currentOffer = catalogOffer
            lPosition = i
        }

        init {
            // Registered once per holder; it reads currentOffer and lPosition from the latest
            // bindOffer.
            itemView.setOnClickListener {
                // While offersAlertFlag is false, every tap shows the dialog first; both buttons
                // then open the offer, and only the negative one also sets the flag, so later taps
                // skip the dialog. Dismissing the dialog without a button opens nothing.
                if (!dataRepository.sharedPreference.offersAlertFlag) {
                    val builder = AlertDialog.Builder(context)
                    val dialogClickListener =
                        DialogInterface.OnClickListener { di, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    Log.d(TAG, "goOffer")
                                    navigateToWebOffer()
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    Log.d(TAG, "goOfferAndNotShowAgain")
                                    navigateToWebOffer()
                                    dataRepository.sharedPreference.offersAlertFlag = true
                                }
                            }
                        }
                    builder.setTitle(context.getString(R.string.attention_supplier))
                    builder.setMessage(context.getString(R.string.attention_text))
                    builder.setPositiveButton("\u041e\u043a", dialogClickListener)
                    builder.setNegativeButton(
                        "\u041e\u043a, \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c",
                        dialogClickListener
                    )
                    builder.show()
                } else
                    navigateToWebOffer()
            }
        }

        internal fun navigateToWebOffer() {
            // A missing offer or urlTemplate yields an empty link, which skips both the intent and
            // the analytics call.
            val link = currentOffer?.urlTemplate ?: ""

            if (link.isNotEmpty()) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(link)
                context.startActivity(i)
                // lPosition.inc() makes the logged position 1-based: the first row, bound at 0, is
                // reported as 1, with "shopList" passed as a fixed label.
                analyticUtils.logClickOnOffer(screensParent, currentOffer!!, "shopList", lPosition!!.inc())
            }
        }
    }
}
