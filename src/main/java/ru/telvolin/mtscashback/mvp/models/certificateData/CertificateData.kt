/*
 * Holds one certificate's face value as an integer Price field.
 */
package ru.telvolin.mtscashback.mvp.models.certificateData

data class CertificateData(
    var Price: Int //номинал сертификата
)
