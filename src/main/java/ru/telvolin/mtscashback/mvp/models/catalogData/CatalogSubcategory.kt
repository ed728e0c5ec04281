/*
 * Gson-mapped catalog subcategory carrying section ids and an optional list of offers.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

/**
 * ParentSectionId, Type and Caption have no annotation, so Gson matches them by their exact
 * property names; offers is a var and may be reassigned after parsing.
 */
data class CatalogSubcategory(
    @SerializedName("SectionId") val sectionId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Image") val image: String,
    @SerializedName("Icon") val icon: String,
    val ParentSectionId: Int,
    val Type: Int,
    @SerializedName("OffersCount") val offersCount: Int,
    val Caption: String,
    @SerializedName("UrlTemplate") val urlTemplate: String,
    @SerializedName("Offers") var offers: List<CatalogOffer>?
)
