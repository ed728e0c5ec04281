package ru.telvolin.mtscashback.mvp.models.historyData

import java.util.Date

/**
 * The last four fields match CertificateDataRecived but are nullable; Head and HeadDesc stay
 * mutable.
 */
data class CatalogAccural (val EventDate: String,
                            val CategoryDate: String,
                            val PartnerName: String,
                            val Amount: String,
                            var Head: Boolean,
                            var HeadDesc: String,
                           var price: Int?,
                           var id: String?,
                           var expiryDate: Date?,
                           var type: String?)
