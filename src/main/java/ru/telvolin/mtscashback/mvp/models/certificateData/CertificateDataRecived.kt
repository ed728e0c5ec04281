/*
 * Holds a certificate's integer price, string id and expiry Date.
 */
package ru.telvolin.mtscashback.mvp.models.certificateData

import java.util.Date

data class CertificateDataRecived(
    var price: Int,
    var id: String,
    var expiryDate: Date)
