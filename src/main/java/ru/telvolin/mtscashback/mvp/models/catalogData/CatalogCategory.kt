package ru.telvolin.mtscashback.mvp.models.catalogData

data class CatalogCategory(
    val SectionId: Int,
    val Name: String,
    val Image: String,
    val Icon: String,
    val Type: Int,
    val BestValue: CatalogBestValue?,
    val SubSections: List<CatalogSubcategory>?,
    val UrlTemplate: String,
    val OffersCount: Int,
    private var Offers: List<CatalogOffer>?,
) {

    // Looks in the category's own offers if present, otherwise in the subsections' offers.
    fun getOfferByHashId(pHashId: String): CatalogOffer? {
        // A non-null Offers list always returns here, even with no match, so subsections are then
        // never searched.
        Offers?.let {
            return it.firstOrNull { offer ->
                offer.hashId == pHashId
            }
        }

        // The first match in subsection order wins; null offer lists are skipped.
        SubSections?.forEach { subsection ->
            subsection.offers?.let {
                val foundOffer = it.firstOrNull { offer ->
                    offer.hashId == pHashId
                }

                if (foundOffer != null) {
                    return foundOffer
                }
            }
        }

        return null
    }

    fun getOffers(): List<CatalogOffer> {
        // Throws NullPointerException when Offers is null, so callers must know offers exist.
        return Offers!!
    }

    fun sortOffers() {
        Offers?.let {
            // Replaces the list with a sorted copy; the sort is stable, so equal sectionIds keep
            // their order.
            Offers = it.sortedBy { offer -> offer.sectionId }
        }
    }

    override fun toString(): String {
        return "CatalogCategory(SectionId=$SectionId, Name=$Name, Image=$Image, Icon=$Icon, Type=$Type," +
                " BestValue=$BestValue, SubSections=$SubSections, UrlTemplate=$UrlTemplate, OffersCount=$OffersCount," +
                " Offers=$Offers)"
    }
}
