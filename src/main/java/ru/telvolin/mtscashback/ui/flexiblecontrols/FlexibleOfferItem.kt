/*
 * Renders one catalog offer as a FlexibleAdapter row and handles taps on it. The row shows the
 * logo, the name with a delay line, an optional marketing label, the best cashback value and
 * reduced opacity for section 3 offers. Binding runs bindViewHolder, then bindWithOffer, then
 * setHolderView, which also installs the click handler. A tap on a section 3 offer only shows an
 * info dialog. Other offers open their URL at once when the shared-preference flag is set, or
 * otherwise after a dialog whose second button also sets that flag.
 */
package ru.telvolin.mtscashback.ui.flexiblecontrols

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.repository.DataRepository

class FlexibleOfferItem(
    private val id: String,
    private val catalogOffer: CatalogOffer,
    val cntx: Context,
    val screensParent: Screens
) : AbstractFlexibleItem<FlexibleOfferItem.FlexibleOfferViewHolder>() {

    @Inject
    lateinit var analyticsUtils: AnalyticsUtils

    @Inject
    lateinit var dataRepository: DataRepository

    init {
        // Injection runs in init, so analyticsUtils and dataRepository are set before any bind or
        // click can reach them.
        App.appComponent.inject(this)
    }

    /**
     * Identity rests on id alone, so two items with the same id but different offer data count as
     * the same item.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun equals(other: Any?): Boolean = if (other is FlexibleOfferItem) {
        id == other.id
    } else false

    override fun getLayoutRes(): Int {
        return R.layout.item_flexible_offer
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleOfferViewHolder {
        return FlexibleOfferViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>?,
        holder: FlexibleOfferViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        // Payloads are ignored, so every bind redraws the whole row from catalogOffer.
        holder!!.bindWithOffer(catalogOffer, position)
    }

    /**
     * As an inner class, the holder reads cntx, screensParent and the injected fields from the
     * item whose createViewHolder built it, not from the item bound later.
     */
    inner class FlexibleOfferViewHolder(private val viewHolder: View, adapterHolder: FlexibleAdapter<IFlexible<*>>)
        : FlexibleViewHolder(viewHolder, adapterHolder) {

        lateinit var currentCatalogOffer: CatalogOffer
        val TAG = this.javaClass.simpleName
        /**
         * Stays -1 until the first bindWithOffer call.
         */
        private var currentPosition: Int = -1

        /**
         * Stores the offer and position first, because the click handler and navigateToWebOffer
         * read these fields when a tap happens.
         */
        fun bindWithOffer(pCatalogOffer: CatalogOffer, currentPosition: Int) {
            this.currentCatalogOffer = pCatalogOffer
            this.currentPosition = currentPosition
            setHolderView()
        }

        private fun setHolderView() {
             Picasso.with(cntx)
                    .load(currentCatalogOffer.logo)
                    .fit()
                    .into(viewHolder.findViewById<AppCompatImageView>(R.id.offerImage))

            // Builds two lines: the offer name, then the delay label from resources, a colon and
            // delayUnit.
            val offerDescStr = String.format(
            "%s\n%s: %s",
            currentCatalogOffer.name,
            cntx.getString(R.string.offer_delay_label),
            currentCatalogOffer.cashBackDescription.delayUnit
            )

            viewHolder.findViewById<TextView>(R.id.offerDesc).text = offerDescStr

            //установка маркетинг лейбы
            // Hidden first, and the cashback texts cleared below, since the row may have shown
            // another offer.
            viewHolder.findViewById<TextView>(R.id.offerMarketingLabel).visibility = View.GONE
            // Color.parseColor throws IllegalArgumentException if background or textColor is not a
            // colour string it can parse.
            currentCatalogOffer.marketingCampaign?.let {
                viewHolder.findViewById<TextView>(R.id.offerMarketingLabel).visibility = View.VISIBLE
                viewHolder.findViewById<TextView>(R.id.offerMarketingLabel).text = it.name
                viewHolder.findViewById<TextView>(R.id.offerMarketingLabel).setBackgroundColor(Color.parseColor(it.background))
                viewHolder.findViewById<TextView>(R.id.offerMarketingLabel).setTextColor(Color.parseColor(it.textColor))
            }

            //установка условий cashback
            viewHolder.findViewById<TextView>(R.id.categorytOfferValue).text = ""
            // Both texts are reset first, so a null bestOffer leaves them blank rather than
            // showing an earlier offer's values.
            viewHolder.findViewById<TextView>(R.id.categoryOfferTitle).text = ""
            if (currentCatalogOffer.bestOffer != null) {
                with(currentCatalogOffer.bestOffer!!) {
                    // The code "FixedValue" shows a rouble amount passed through
                    // currencyFormatter, and any other code shows a percent. toInt() truncates, so
                    // 7.9 becomes "7 %".
                    if (code == "FixedValue") {
                        viewHolder.findViewById<TextView>(R.id.categorytOfferValue).text =
                            ("${this.value.toInt()} ₽").currencyFormatter(cntx)
                    } else {
                        viewHolder.findViewById<TextView>(R.id.categorytOfferValue).text =
                            "${this.value.toInt()} %"
                    }
                    viewHolder.findViewById<TextView>(R.id.categoryOfferTitle).text =
                        String.format("%s %s", cntx.getString(R.string.offer_value_title), this.prefix)
                }
            }

            // Both dividers are hidden on every bind.
            viewHolder.findViewById<View>(R.id.offerBottomDevider).visibility = View.GONE
            viewHolder.findViewById<View>(R.id.offerTopDevider).visibility = View.GONE

            //установка обработчика на клик
            setOfferClickAction()

            //полупрозрачный оффер, если он из раздела 3
            viewHolder.findViewById<RelativeLayout>(R.id.offerMainCardView).alpha =
                    if (currentCatalogOffer.sectionId == 3) 0.5f else 1f
        }

        private fun setOfferClickAction() {
            // The listener is replaced on every bind and reads currentCatalogOffer only when
            // tapped, so it acts on the offer bound last.
            viewHolder.setOnClickListener {
                //Если оффер из раздела 3, показываем информационный диалог
                if (currentCatalogOffer.sectionId == 3) {
                    val builder = AlertDialog.Builder(cntx)
                    builder.setMessage(cntx.getString(R.string.offer_inactive_message))
                    // A null listener means the button only closes the dialog.
                    builder.setPositiveButton(
                            "Ок",
                            null
                    )

                    val alert = builder.create()
                    alert.show()
                } else
                    if (dataRepository.sharedPreference.offersAlertFlag) {
                        // A set flag means the user asked to skip the alert, so the link opens
                        // directly.
                        navigateToWebOffer()
                    } else {
                        val builder = AlertDialog.Builder(cntx)
                        builder.setTitle(cntx.getString(R.string.offer_alert_title))
                        builder.setMessage(cntx.getString(R.string.offer_alert_message))
                        builder.setPositiveButton(
                                "Ок",
                                dialogClickListener
                        )

                        // This button uses the same listener as the positive one, and
                        // dialogClickListener tells the two apart by which.
                        builder.setNegativeButton(
                                "Ок, больше не показывать",
                                dialogClickListener
                        )

                        val alert = builder.create()
                        alert.show()
                    }
            }
        }

        /**
         * Created once per holder and shared by both dialog buttons, so it acts on whatever offer
         * is current when pressed.
         */
        private val dialogClickListener = DialogInterface.OnClickListener { dialogInterface, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    Log.d(TAG, "goOffer")
                    //open the offer link
                    navigateToWebOffer()
                }

                // The link opens first, and only then is the flag saved so later taps skip the
                // alert.
                DialogInterface.BUTTON_NEGATIVE -> {
                    Log.d(TAG, "goOfferAndNotShowAgain")
                    //open the offer link
                    navigateToWebOffer()
                    //remember not to show the alert again
                    dataRepository.sharedPreference.offersAlertFlag = true
                }
            }
        }

        internal fun navigateToWebOffer() {
            val url = currentCatalogOffer.urlTemplate.trim()
            // After trimming, a blank URL starts no activity and logs no analytics. Analytics gets
            // currentPosition + 1, so the first row is reported as 1.
            if (url.isNotEmpty()) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                cntx.startActivity(browserIntent)
                /* коллбэк на аналитику клика */
                analyticsUtils.logClickOnOffer(
                        screensParent,
                        currentCatalogOffer,
                        "shopList",
                        currentPosition + 1
                )
            }
        }
    }
}
