package ru.telvolin.mtscashback.mvp.models.catalogData

/**
 * Colours stay raw strings; nothing here parses or validates them.
 */
data class OfferMarketingCampaign(
    val Id: Int,
    val Name: String,
    val Background: String,
    val TextColor: String
)
