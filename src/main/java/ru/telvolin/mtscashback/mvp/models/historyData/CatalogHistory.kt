package ru.telvolin.mtscashback.mvp.models.historyData

interface CatalogHistory {

    val monthName: String

    val monthValue: String

    /**
     * All three lists are nullable here; an implementation may narrow them to non-null types.
     */
    val accuralsList: List<CatalogAccural>

    val categoriesList: List<CatalogHistoryCategory>

    val daysList: List<CatalogDay>
}
