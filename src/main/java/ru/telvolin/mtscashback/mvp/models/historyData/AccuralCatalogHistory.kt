package ru.telvolin.mtscashback.mvp.models.historyData

data class AccuralCatalogHistory(
    val MonthTitle: String,
    val Balance: String,
    val Accruals: List<CatalogAccural>?,
    val Categories: List<CatalogHistoryCategory>?,
    val Days: List<CatalogDay>
): CatalogHistory {
    override val monthName: String
        get() = MonthTitle
    override val monthValue: String
        get() = Balance
    /**
     * Accessing this throws NullPointerException when Accruals was passed as null.
     */
    override val accuralsList: List<CatalogAccural>
        get() = Accruals!!
    /**
     * Likewise throws NullPointerException when Categories is null.
     */
    override val categoriesList: List<CatalogHistoryCategory>
        get() = Categories!!
    override val daysList: List<CatalogDay>
        get() = Days
}
