/*
 * HttpClientFactory places this around the single trust manager built from the client keystore, so
 * every trust decision stays with that manager.
 */
package ru.telvolin.mtscashback.backend

import android.util.Log
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

// Delegates to the original trust manager, logging server trust failures before passing them on
class WrappedTrustManager(private val origTrustmanager: X509TrustManager) : X509TrustManager {

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return origTrustmanager.acceptedIssuers
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
        origTrustmanager.checkClientTrusted(certs, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
        try {
            // Any exception is logged at debug level under HttpClientFactory's TAG and rethrown
            // unchanged, so a failed server check still aborts the handshake.
            origTrustmanager.checkServerTrusted(certs, authType)
        } catch (e: Exception) {
            Log.d(HttpClientFactory.TAG, e.localizedMessage)
            throw e
        }

    }
}
