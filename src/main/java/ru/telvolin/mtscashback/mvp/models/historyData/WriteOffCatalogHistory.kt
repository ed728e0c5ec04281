/*
 * Gson fills this record from JSON and exposes it through CatalogHistory, with MonthTitle as
 * monthName and Balance as monthValue. The unannotated fields are read by their own names.
 */
package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

data class WriteOffCatalogHistory(
        val MonthTitle: String,
        val Balance: String,
        @SerializedName("Accruals") val accruals: List<CatalogAccural>?,
        val Categories: List<CatalogHistoryCategory>?,
        val Days: List<CatalogDay>
) : CatalogHistory {

    override val monthName: String
        get() = MonthTitle

    override val monthValue: String
        get() = Balance

    /**
     * Reading this throws a NullPointerException when the JSON had no Accruals, and categoriesList
     * behaves the same way.
     */
    override val accuralsList: List<CatalogAccural>
        get() = accruals!!

    override val categoriesList: List<CatalogHistoryCategory>
        get() = Categories!!

    override val daysList: List<CatalogDay>
        get() = Days
}
