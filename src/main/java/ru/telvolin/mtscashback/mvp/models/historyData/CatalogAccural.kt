package ru.telvolin.mtscashback.mvp.models.historyData

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * price, id and expiryDate match CertificateDataRecived but are nullable, as is type; Head and
 * HeadDesc stay mutable.
 */
data class CatalogAccural (@SerializedName("EventDate") val eventDate: String,
                            @SerializedName("CategoryDate") val categoryDate: String,
                            @SerializedName("PartnerName") val partnerName: String,
                            @SerializedName("Amount") val amount: String,
                            @SerializedName("Head") var head: Boolean,
                            @SerializedName("HeadDesc") var headDesc: String,
                           var price: Int?,
                           var id: String?,
                           var expiryDate: Date?,
                           var type: String?)
