/*
 * Gson-mapped marketing campaign for an offer, with Id matched by its exact property name.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

data class OfferMarketingCampaign(
    val Id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Background") val background: String,
    @SerializedName("TextColor") val textColor: String
)
