package ru.telvolin.mtscashback.mvp.models.historyData

/**
 * Accruals here is a list of Int, not CatalogAccural objects.
 */
data class CatalogDay (
    val DayTitle: String,
    val Accruals: List<Int>
)
