package ru.telvolin.mtscashback.mvp.models.historyData

/**
 * Holds only DelayUnit, a read-only string that cannot be null.
 */
data class CatalogCashBackDescription (
    val DelayUnit: String
)
