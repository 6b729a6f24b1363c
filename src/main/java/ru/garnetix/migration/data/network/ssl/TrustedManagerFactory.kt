/*
 * Creates a TrustManagerFactory of the default algorithm; init with a null KeyStore makes it use
 * the platform's default certificate store.
 */
package ru.garnetix.migration.data.network.ssl

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory

object TrustedManagerFactory {

    fun trustManagerFactoryForCertificates(): TrustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            init(null as KeyStore?)
        }
}
