/*
 * A catalog category that Gson reads from JSON. Its offers sit either in its own list or inside
 * its subsections. The hash-id lookup, the non-null offers accessor and sortOffers all use the
 * private Offers list, and sortOffers replaces that list with a sorted copy.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

data class CatalogCategory(
    @SerializedName("SectionId") val sectionId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Image") val image: String,
    @SerializedName("Icon") val icon: String,
    val Type: Int,
    val BestValue: CatalogBestValue?,
    @SerializedName("SubSections") val subSections: List<CatalogSubcategory>?,
    @SerializedName("UrlTemplate") val urlTemplate: String,
    @SerializedName("OffersCount") val offersCount: Int,
    private var Offers: List<CatalogOffer>?,
) {

    // Looks in the category's own offers if present, otherwise in the subsections' offers.
    fun getOfferByHashId(pHashId: String): CatalogOffer? {
        // Once Offers is non-null, even if it is empty, the search ends here and the subsections
        // are never checked.
        Offers?.let {
            return it.firstOrNull { offer ->
                offer.hashId == pHashId
            }
        }

        // Subsections are scanned in order, and the first matching offer in any of them is
        // returned.
        subSections?.forEach { subsection ->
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

    val offers: List<CatalogOffer> get() {
        // Throws NullPointerException when Offers is null.
        return Offers!!
    }

    fun sortOffers() {
        Offers?.let {
            // sortedBy is stable, so offers with the same sectionId keep their relative order; a
            // null list stays null.
            Offers = it.sortedBy { offer -> offer.sectionId }
        }
    }

    override fun toString(): String {
        return "CatalogCategory(SectionId=$sectionId, Name=$name, Image=$image, Icon=$icon, Type=$Type," +
                " BestValue=$BestValue, SubSections=$subSections, UrlTemplate=$urlTemplate, OffersCount=$offersCount," +
                " Offers=$Offers)"
    }
}
