package ru.telvolin.mtscashback.mvp.models.catalogData

import java.text.DecimalFormat

data class CatalogBestOffer(
    val Prefix: String,
    val Value: Double,
    val Code: String,
) {
    fun getFormatValue(): String {
        // At most two decimals, trailing zeros dropped, locale separator: 12.50 gives "12.5", 3.0
        // gives "3".
        val df = DecimalFormat("#.##")
        return df.format(Value)
    }

    override fun toString(): String {
        return "CatalogBestOffer(Prefix=$Prefix, Value=$Value, Code=$Code)"
    }
}
