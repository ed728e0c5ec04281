/*
 * Gson maps the JSON key DelayUnit into this string field.
 */
package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

data class CatalogCashBackDescription (
    @SerializedName("DelayUnit") val delayUnit: String
)
