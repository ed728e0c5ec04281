/*
 * A best-offer figure for a catalog entry, with a display form of its numeric value.
 */
package ru.telvolin.mtscashback.mvp.models.catalogData

import com.google.gson.annotations.SerializedName

import java.text.DecimalFormat

data class CatalogBestOffer(
    @SerializedName("Prefix") val prefix: String,
    @SerializedName("Value") val value: Double,
    @SerializedName("Code") val code: String,
) {
    fun getFormatValue(): String {
        // Allows up to two fraction digits, drops trailing zeros and rounds half-even: 5.0 gives
        // "5" and 3.456 gives "3.46". The separator follows the default locale.
        val df = DecimalFormat("#.##")
        return df.format(value)
    }

    override fun toString(): String {
        return "CatalogBestOffer(Prefix=$prefix, Value=$value, Code=$code)"
    }
}
