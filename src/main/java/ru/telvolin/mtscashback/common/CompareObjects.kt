package ru.telvolin.mtscashback.common

import java.util.Comparator

import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer

//компаратор для списка объектов оффера
class CompareObjects {
    /**
     * The companion object is the Comparator, so the class name CompareObjects itself can be
     * passed wherever a Comparator<CatalogOffer> is expected.
     */
    companion object : Comparator<CatalogOffer> {
        override fun compare(a: CatalogOffer, b: CatalogOffer): Int {
            //Если секции офферов не совпадают
            if (a.sectionId != b.sectionId) {
                // Offers are ordered by ascending sectionId first.
                return a.sectionId - b.sectionId
            } else {
                if (b.priority != null && a.priority != null) {
                    // Within one section, higher priority comes first. A priority that is not an
                    // integer makes parseInt throw NumberFormatException.
                    return Integer.parseInt(b.priority!!) - Integer.parseInt(a.priority!!)
                }
                // An offer without a priority comes after those with one; two without are equal.
                return (a.priority == null).compareTo(b.priority == null)
            }
        }
    }
}
