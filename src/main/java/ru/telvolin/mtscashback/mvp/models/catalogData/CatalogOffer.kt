package ru.telvolin.mtscashback.mvp.models.catalogData

import ru.telvolin.mtscashback.mvp.models.historyData.CatalogCashBackDescription

class CatalogOffer(
    val Name: String,
    val UrlTemplate: String,
    val Logo: String,
    val HashId: String,
    val BestOffer: CatalogBestOffer?,
    val MarketingCampaign: OfferMarketingCampaign?,
    val CashBackDescription: CatalogCashBackDescription,
    val PartnerName: String,
    val Priority: String?,
    val Type: String?,
    val Disable: Boolean //если отключен
) {
    /**
     * Maps Type to a section id. Null or any unlisted value gives SECTION_ERROR_ID, and Disable is
     * not consulted here.
     */
    fun getSectionId() = when (Type) {
        "add" -> SECTION_ADD_ID
        "main" -> SECTION_MAIN_ID
        "disabled" -> SECTION_DISABLE_ID
        else -> SECTION_ERROR_ID
    }
}
