/*
 * Gson-mapped catalog offer whose raw Type string is turned into a numeric section through
 * sectionId. Type and Disable have no annotation, so Gson matches them by their exact property
 * names.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

import ru.telvolin.mtscashback.mvp.models.historyData.CatalogCashBackDescription

/**
 * Section ids returned by sectionId, where -1 marks a Type outside the known values.
 */
const val SECTION_ERROR_ID = -1
const val SECTION_MAIN_ID = 1
const val SECTION_ADD_ID = 2
const val SECTION_DISABLE_ID = 3

class CatalogOffer(
    @SerializedName("Name") val name: String,
    @SerializedName("UrlTemplate") val urlTemplate: String,
    @SerializedName("Logo") val logo: String,
    @SerializedName("HashId") val hashId: String,
    @SerializedName("BestOffer") val bestOffer: CatalogBestOffer?,
    @SerializedName("MarketingCampaign") val marketingCampaign: OfferMarketingCampaign?,
    @SerializedName("CashBackDescription") val cashBackDescription: CatalogCashBackDescription,
    @SerializedName("PartnerName") val partnerName: String,
    @SerializedName("Priority") val priority: String?,
    val Type: String?,
    val Disable: Boolean //если отключен
) {
    /**
     * Evaluated on each read: "main" gives 1 and "disabled" gives 3, while a null or unknown Type
     * such as "promo" gives -1.
     */
    val sectionId get() = when (Type) {
        "add" -> SECTION_ADD_ID
        "main" -> SECTION_MAIN_ID
        "disabled" -> SECTION_DISABLE_ID
        else -> SECTION_ERROR_ID
    }
}
