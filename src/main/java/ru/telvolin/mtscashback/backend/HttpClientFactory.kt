/*
 * Builds the OkHttp client for backend calls from a PKCS12 keystore read out of the raw resource
 * mca. The keystore serves as both the client certificate for mutual TLS and the set of trusted
 * server certificates. getOkHttpClient opens the resource and hands the stream to
 * createHttpClientForCertificate. The use block closes the stream once the client is built, and
 * also when building fails. Any setup error is logged under TAG and rethrown to the caller.
 */
package ru.telvolin.mtscashback.backend

import android.content.Context
import android.util.Log
import java.io.InputStream
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import ru.telvolin.mtscashback.R

object HttpClientFactory {

    private val CERT_PASSWORD = "CERT_PASSWORD_PLACEHOLDER"
    private val CERT_TEST_PASSWORD = "CERT_TEST_PASSWORD_PLACEHOLDER"
    /**
     * Internal so that WrappedTrustManager logs under the same tag.
     */
    internal val TAG = "HttpClientFactory"

    fun getOkHttpClient(context: Context): OkHttpClient {
        return context.resources.openRawResource(R.raw.mca).use { createHttpClientForCertificate(it, CERT_PASSWORD.toCharArray()) }
    }

    private fun createHttpClientForCertificate(certificateRaw: InputStream, password: CharArray): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()

        try {
            val clientKeyStore = KeyStore.getInstance("PKCS12")
            // The same password opens the keystore here and, below, unlocks its private keys.
            clientKeyStore.load(certificateRaw, password)
            val kmf = KeyManagerFactory.getInstance("X509")
            kmf.init(clientKeyStore, password)

            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialised with the client keystore, so the certificates it holds become the trust
            // anchors for server certificates.
            tmf.init(clientKeyStore)
            val trustManager = tmf.trustManagers

            var trustManagers = arrayOfNulls<TrustManager>(trustManager.size)

            // Exactly one trust manager is required; any other count, including zero or several,
            // throws.
            if (trustManager.size == 1) {
                trustManagers = arrayOf<TrustManager?>(WrappedTrustManager(trustManager[0] as X509TrustManager))
            } else {
                throw Exception("Trust managers array is empty")
            }

            val ctx = SSLContext.getInstance("TLS")
            ctx.init(kmf.keyManagers, trustManagers, null)
            // OkHttp needs the trust manager alongside the socket factory, and this is the wrapper
            // created above.
            httpClientBuilder.sslSocketFactory(ctx.socketFactory, trustManagers[0] as X509TrustManager)

        } catch (e: Exception) {
            Log.e(TAG, "Create SslSocketFactory error: " + e.message)
            throw e
        }

        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE, so this interceptor logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // Connect, read and write each time out after 20 seconds.
        httpClientBuilder.connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)

        return httpClientBuilder.addInterceptor(loggingInterceptor).build()
    }



}
