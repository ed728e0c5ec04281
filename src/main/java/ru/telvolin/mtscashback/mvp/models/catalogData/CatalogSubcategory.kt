package ru.telvolin.mtscashback.mvp.models.catalogData

/**
 * Offers is nullable and var, so it can be filled after construction.
 */
data class CatalogSubcategory(
    val SectionId: Int,
    val Name: String,
    val Image: String,
    val Icon: String,
    val ParentSectionId: Int,
    val Type: Int,
    val OffersCount: Int,
    val Caption: String,
    val UrlTemplate: String,
    var Offers: List<CatalogOffer>?
)
