/*
 * Gson maps one spending category from the JSON keys "Icon", "Category", "Accruals" and "Amount"
 * into an immutable value, keeping the amount as text.
 */
package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

data class CatalogHistoryCategory(
        @SerializedName("Icon") val icon: String,
        @SerializedName("Category") val category: String,
        @SerializedName("Accruals") val accruals: List<Int>,
        @SerializedName("Amount") val amount: String
)
