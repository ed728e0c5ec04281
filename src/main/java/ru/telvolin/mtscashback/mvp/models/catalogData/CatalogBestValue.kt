package ru.telvolin.mtscashback.mvp.models.catalogData

import java.text.DecimalFormat

const val BEST_VALUE_FIXED = "FixedValue"

data class CatalogBestValue(
    val Value: Double,
    val Code: String,
    val Prefix: String,
) {
    fun getFormatValue(): String {
        // Up to two decimals with half-even rounding: 7.125 gives "7.12", 5.0 gives "5".
        val df = DecimalFormat("#.##")
        return df.format(Value)
    }

    override fun toString(): String {
        return "CatalogBestValue(Value=$Value, Code=$Code, Prefix=$Prefix)"
    }
}
