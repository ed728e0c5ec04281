/*
 * Adapts one parsed month of history to CatalogHistory, whose getters return the title, balance,
 * accruals, categories and days fields directly.
 */
package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

data class AccuralCatalogHistory(
    val MonthTitle: String,
    val Balance: String,
    @SerializedName("Accruals") val accruals: List<CatalogAccural>?,
    val Categories: List<CatalogHistoryCategory>?,
    val Days: List<CatalogDay>
): CatalogHistory {
    override val monthName: String
        get() = MonthTitle
    override val monthValue: String
        get() = Balance
    /**
     * The !! here and on categoriesList throws NullPointerException if the JSON lacked that list.
     */
    override val accuralsList: List<CatalogAccural>
        get() = accruals!!
    override val categoriesList: List<CatalogHistoryCategory>
        get() = Categories!!
    override val daysList: List<CatalogDay>
        get() = Days
}
