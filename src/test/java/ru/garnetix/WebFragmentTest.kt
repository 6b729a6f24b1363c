/*
 * Robolectric tests of WebFragment inside GarnetixActivity and LoginActivity. Pages are started
 * through an ACTION_VIEW intent, and link handling is exercised by calling the shadow WebView's
 * client directly. Loaded URLs, headers, started activities, progress and SSL answers are read
 * back from Robolectric shadows.
 */
package ru.garnetix

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.util.Base64
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.garnetix.activity.LoginActivity
import ru.garnetix.migration.module.web.WebFragment
import ru.garnetix.migration.data.network.ssl.TrustedManagerFactory
import ru.garnetix.preferences.Preferences
import java.lang.reflect.Proxy
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class WebFragmentTest : RoboTest() {

    /**
     * Expected Authorization header value on loads of the start page's host.
     */
    private val token = "YOUR_AUTHORIZATION_TOKEN"

    /**
     * A null url leaves the intent without data, so the fragment gets no URL.
     */
    private fun start(url: String?) =
        launch(Intent(Intent.ACTION_VIEW, url?.let(Uri::parse)).putExtra(Intent.EXTRA_TITLE, "Title"))

    private val Activity.webView: WebView get() = findViewById(R.id.view_web)

    /**
     * The proxy answers every WebResourceRequest method with the parsed Uri, so getUrl returns
     * url; the view parameter lets a WebView with a different context be passed to the client.
     */
    private fun WebView.open(url: String, view: WebView = this) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(
        view, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) }
            as WebResourceRequest
    )

    @Test
    fun startShowsThePageWithItsLinkParamsHeaderAndTitle() {
        val activity = start("https://garnetix.ru/news?id=1")
        // applyLinkParams appends the theme, and the initial load already carries the
        // Authorization header.
        assertEquals("https://garnetix.ru/news?id=1&theme=light", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(token, shadowOf(activity.webView).lastAdditionalHttpHeaders["Authorization"])
        assertEquals("Title", activity.supportActionBar!!.title)
        assertNull(shadowOf(start(null).webView).lastLoadedUrl)
    }

    @Test
    fun sameHostLinksCarryTheHeaderOtherHostsDoNot() {
        // Finishing the first launch beforehand keeps the launch from replacing the dark theme set
        // next.
        Preferences.getInstance().setNotFirstLaunch()
        Preferences.getInstance().theme = Preferences.THEME_DARK
        val web = start("https://garnetix.ru/").webView
        assertEquals("https://garnetix.ru/?theme=dark", shadowOf(web).lastLoadedUrl)
        // The fragment handles both links and returns true; the same-host link is loaded with the
        // header, and the other host is loaded with neither the header nor the theme parameter.
        assertTrue(web.open("https://garnetix.ru/profile"))
        assertEquals(token, shadowOf(web).lastAdditionalHttpHeaders["Authorization"])
        assertTrue(web.open("https://vk.com/garnetix"))
        assertEquals("https://vk.com/garnetix", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).lastAdditionalHttpHeaders.isNullOrEmpty())
    }

    @Test
    fun otherSchemesGoToAnAppOrElseToACustomTab() {
        val activity = start("https://garnetix.ru/")
        // A non-web scheme is handed to another app as a view intent with the same URI.
        activity.webView.open("tg://resolve?domain=garnetix")
        assertEquals(Uri.parse("tg://resolve?domain=garnetix"), shadowOf(activity).nextStartedActivity.data)
        // Its context throws on startActivity, so the fragment must fall back to a Custom Tab,
        // which is recognised by the session extra.
        val noApp = WebView(object : ContextWrapper(activity) {
            override fun startActivity(intent: Intent?) = throw ActivityNotFoundException()
        })
        activity.webView.open("tg://resolve?domain=garnetix", noApp)
        assertTrue(shadowOf(activity).nextStartedActivity.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun vkRedirectGoesToLoginActivitysCallerOrPopsTheParent() {
        val login = launch(LoginActivity::class.java)
        // The redirect URI uses the scheme built from vk_app_id; LoginActivity receives it as the
        // VK_AUTH result and ends with RESULT_OK.
        val url = "vk" + login.getString(R.string.vk_app_id) + "://vk.com/blank.html#access_token=1"
        login.webView.open(url)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(url, shadowOf(login).resultIntent.getStringExtra("VK_AUTH_RESULT_URL"))
        assertTrue(login.isFinishing)

        // In the second case, a WebFragment is nested in a parent fragment on the back stack, and
        // the redirect pops that parent instead of finishing the activity.
        val manager = start(null).supportFragmentManager
        val parent = Fragment()
        manager.beginTransaction().add(parent, "parent").addToBackStack(null).commitAllowingStateLoss()
        manager.executePendingTransactions()
        val child = WebFragment.newInstance(null, null)
        parent.childFragmentManager.beginTransaction().add(child, "web").commitNow()
        child.requireView().findViewById<WebView>(R.id.view_web).open(url)
        idle()
        assertNull(manager.findFragmentByTag("parent"))
    }

    @Test
    fun backGoesBackInTheHistoryThenToTheActivity() {
        val activity = start("https://garnetix.ru/")
        // Two history entries let the first back press go back inside the WebView; once the
        // history cannot go back further, the press reaches the activity, which finishes.
        shadowOf(activity.webView).pushEntryToHistory("https://garnetix.ru/")
        shadowOf(activity.webView).pushEntryToHistory("https://garnetix.ru/profile")
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun progressShowsTheBarBetweenTheEndsAndUpdateViewLoads() {
        val activity = start(null)
        val bar = activity.findViewById<ProgressBar>(R.id.progressBarWeb)
        val chrome = shadowOf(activity.webView).webChromeClient
        // Progress below 100 keeps the bar visible with that value, and 100 hides it.
        chrome.onProgressChanged(activity.webView, 50)
        assertEquals(ProgressBar.VISIBLE to 50, bar.visibility to bar.progress)
        chrome.onProgressChanged(activity.webView, 100)
        assertEquals(ProgressBar.GONE, bar.visibility)
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as WebFragment
        // updateView loads the URL as given, without the theme parameter that applyLinkParams
        // would add.
        fragment.updateView("https://garnetix.ru/other")
        assertEquals("https://garnetix.ru/other", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun sslErrorsProceedOnlyForTrustedCertificates() {
        val selfSigned = CertificateFactory.getInstance("X.509").generateCertificate(
            Base64.decode(SELF_SIGNED, Base64.DEFAULT).inputStream()
        ) as X509Certificate
        // The first accepted issuer of the platform trust managers is a root certificate, which
        // passes checkServerTrusted as a one-element chain.
        val trusted = TrustedManagerFactory.trustManagerFactoryForCertificates().trustManagers
            .filterIsInstance<X509TrustManager>().first().acceptedIssuers.first()
        val answers = mutableListOf<String>()
        // Records each answer in order instead of acting on a real connection.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        val web = start(null).webView
        // Each certificate is wrapped in an SslError and passed to the fragment's client; the
        // self-signed one must cancel and the platform root must proceed.
        for (certificate in listOf(selfSigned, trusted)) {
            val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate(certificate), "https://garnetix.ru/")
            shadowOf(web).webViewClient.onReceivedSslError(web, handler, error)
        }
        assertEquals(listOf("cancel", "proceed"), answers)
    }

    private companion object {
        /**
         * Base64 text that the SSL test decodes into the certificate that is expected to be
         * refused.
         */
        const val SELF_SIGNED = "MIIBATCBqAIBATAKBggqhkjOPQQDAjAMMQowCAYDVQQDDAFhMCAXDTI2MTIxODAxMjIzM1oYDzIxMjYxMTI0MDEyMjMzWjAMMQowCAYDVQQDDAFhMFkw" +
            "EwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAELAojZhhY9tm1kA/nqb0n6F8eRJ3sCE+SilgSKq2MCXveKGQpnPSYuQKeEriarGKKSP/rD2HVmvmjFqTO2Ltz" +
            "7jAKBggqhkjOPQQDAgNIADBFAiEA8mTuJpJEaZ+oZ2tIkaGFTnWfqB6ntv194fWSKYedLqoCIDlvDPYLaYJ/7iMgLB3vV9KXbXRuF1Ba9aRUZmX9W/e0"
    }
}
