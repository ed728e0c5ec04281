/*
 * Hostname verifier that returns true for every hostname and session, so hostname checks always
 * pass.
 */
package ru.telvolin.mtscashback.backend

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

internal object AcceptAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return true
    }
}
