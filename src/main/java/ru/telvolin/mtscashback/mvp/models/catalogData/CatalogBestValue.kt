/*
 * The best value attached to a catalog category, formatted the same way as CatalogBestOffer.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

import java.text.DecimalFormat

const val BEST_VALUE_FIXED = "FixedValue"

data class CatalogBestValue(
    @SerializedName("Value") val value: Double,
    @SerializedName("Code") val code: String,
    @SerializedName("Prefix") val prefix: String,
) {
    fun getFormatValue(): String {
        // Rounds half-even to at most two places and drops trailing zeros, so 2.50 becomes "2.5"
        // and 7.0 becomes "7".
        val df = DecimalFormat("#.##")
        return df.format(value)
    }

    override fun toString(): String {
        return "CatalogBestValue(Value=$value, Code=$code, Prefix=$prefix)"
    }
}
