package ru.telvolin.mtscashback.mvp.models.historyData

/**
 * Amount stays a String, while Accruals holds Int values.
 */
data class CatalogHistoryCategory(
        val Icon: String,
        val Category: String,
        val Accruals: List<Int>,
        val Amount: String
)
