/*
 * Gson maps each day's DayTitle string and Accruals integer list here.
 */
package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

data class CatalogDay (
    @SerializedName("DayTitle") val dayTitle: String,
    @SerializedName("Accruals") val accruals: List<Int>
)
