package ru.telvolin.mtscashback.mvp.models.historyData

interface CatalogHistory {

    val monthName: String

    val monthValue: String

    /**
     * All three lists are non-null here; an implementation backed by a nullable field asserts it
     * when the list is read.
     */
    val accuralsList: List<CatalogAccural>

    val categoriesList: List<CatalogHistoryCategory>

    val daysList: List<CatalogDay>
}
