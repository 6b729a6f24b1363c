/*
 * WebViewClient that answers an SSL error by proceeding only when some X509TrustManager from the
 * given factory accepts the server certificate as a one-element chain; in every other case it
 * cancels the load, including when the error carries no certificate.
 */
package ru.garnetix.migration.data.network.ssl

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import java.security.cert.CertificateException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

open class CheckServerTrustedWebViewClient(
    private val trustManagerFactory: TrustManagerFactory
) : WebViewClient() {

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val certificate = error.certificate?.x509Certificate
        val trusted = certificate != null &&
            trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().any {
                try {
                    // The certificate's public key algorithm, such as RSA or EC, is passed as the
                    // authType argument.
                    it.checkServerTrusted(arrayOf(certificate), certificate.publicKey.algorithm)
                    true
                } catch (e: CertificateException) {
                    false
                }
            }
        if (trusted) handler.proceed() else handler.cancel()
    }
}
