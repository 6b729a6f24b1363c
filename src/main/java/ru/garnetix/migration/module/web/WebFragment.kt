/*
 * Shows a URL passed in the fragment arguments inside a WebView, with a progress bar and the title
 * pushed to the host on each resume. The WebView's client takes every navigation: http and https
 * pages are reloaded into the same WebView, and an Authorization header is attached only for
 * targets that match the host of the starting URL. A VK redirect URL is handed back to the parent
 * or to LoginActivity, and other schemes go to an external app. WebView lifecycle calls follow the
 * fragment's resume, pause and view destruction.
 */
package ru.garnetix.migration.module.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_web.view.*
import ru.garnetix.Garnetix
import ru.garnetix.R
import ru.garnetix.activity.LoginActivity
import ru.garnetix.migration.common.applyLinkParams
import ru.garnetix.migration.common.core.BaseAppFragment
import ru.garnetix.migration.data.network.ssl.CheckServerTrustedWebViewClient
import ru.garnetix.migration.data.network.ssl.TrustedManagerFactory
import ru.garnetix.util.GoogleTabsUtils

class WebFragment : BaseAppFragment(), WebBaseView {

    override val viewModel: WebViewModel by lazy {
        ViewModelProvider(this).get(WebViewModel::class.java)
    }

    /**
     * Progress callbacks can arrive after the view is gone, and requireView() would throw then, so
     * callers check this first.
     */
    private fun isFragmentClosed(): Boolean {
        return view == null || isRemoving
    }

    override fun onResume() {
        super.onResume()
        requireView().view_web.onResume()
        arguments?.let {
            // Runs on every resume, so the title is set again after returning from another screen;
            // a missing title becomes "".
            context.setCurrentTitle(it.getString(ARGUMENT_TITLE) ?: "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_web, container, false)

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        requireView().view_web.webChromeClient = GarnetixChromeClient()
        requireView().view_web.webViewClient = GarnetixClient()
        requireView().view_web.settings.javaScriptEnabled = true
        requireView().view_web.settings.domStorageEnabled = true
        requireView().view_web.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        setUp()
    }

    private fun setUp() {
        arguments?.let {
            val url = it.getString(ARGUMENT_URL)?.applyLinkParams()
            // A null or empty URL (for example newInstance(null, ...)) loads nothing and leaves
            // the WebView blank.
            if (!TextUtils.isEmpty(url) && url != null) {
                requireView().view_web.loadUrl(
                    url,
                    mapOf(
                        "Authorization" to "YOUR_AUTHORIZATION_TOKEN"
                    )
                )
            }
        }
    }

    private fun sendsAuthorization(target: Uri): Boolean {
        val origin = arguments?.getString(ARGUMENT_URL)?.applyLinkParams()?.let { Uri.parse(it) }
            ?: return false
        val host = origin.host ?: return false
        return host.equals(target.host, ignoreCase = true) &&
            (target.scheme.equals("https", ignoreCase = true) ||
                target.scheme.equals(origin.scheme, ignoreCase = true))
    }

    override fun onBackPressed(): Boolean {
        val history = requireView().view_web.copyBackForwardList()
        // An index above 0 means a page lies behind the current one, so back navigates inside the
        // WebView and is consumed; otherwise the host handles it.
        if (history.currentIndex > 0) {
            requireView().view_web.goBack()
            return true
        }
        return super.onBackPressed()
    }


    override fun onPause() {
        super.onPause()
        requireView().view_web.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().view_web.destroy()
    }

    override fun updateView(url: String) {
        requireView().view_web.loadUrl(url)
    }

    inner class GarnetixClient : CheckServerTrustedWebViewClient(
        TrustedManagerFactory.trustManagerFactoryForCertificates()
    ) {

        /**
         * Always returns true, so the WebView never navigates on its own and every load goes
         * through the branches below.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // VK auth redirect: hand the result back instead of opening it
                if (url.contains("vk" + Garnetix.getStr(R.string.vk_app_id) + "://vk.com")) {
                    // With a parent fragment the redirect URL is not passed on; only the
                    // LoginActivity branch publishes it as a fragment result under "VK_AUTH".
                    if (parentFragment != null) {
                        parent.popBackStack()
                    } else if (requireActivity() is LoginActivity) {
                        val loginActivity = requireActivity() as LoginActivity
                        loginActivity.supportFragmentManager.setFragmentResult(
                            "VK_AUTH",
                            Bundle().apply { putString("VK_AUTH_RESULT_URL", url) }
                        )
                        loginActivity.popBackStack()
                    }
                    return true
                }
                try {
                    val i = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    view.context.startActivity(i)
                } catch (e: Exception) {
                    // Any failure to start the ACTION_VIEW intent, such as no app for the scheme,
                    // falls back to GoogleTabsUtils with the same URL.
                    GoogleTabsUtils.openGoogleTabs(context as Activity, url)
                }
                return true
            }
            // Redirects to another host, or from https to plain http, are loaded without the
            // header.
            if (sendsAuthorization(request.url)) {
                view.loadUrl(
                    request.url.toString(),
                    mapOf(
                        "Authorization" to "YOUR_AUTHORIZATION_TOKEN"
                    )
                )
            } else {
                view.loadUrl(request.url.toString())
            }
            return true
        }

    }

    inner class GarnetixChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (isFragmentClosed()) return
            // Values 1 to 99 show the bar with that progress; 0 and 100 hide it. For example 40
            // shows 40 and 100 hides the bar.
            if (newProgress > 0 && newProgress != 100) {
                requireView().progressBarWeb.visibility = ProgressBar.VISIBLE
                requireView().progressBarWeb.progress = newProgress
            } else {
                requireView().progressBarWeb.visibility = ProgressBar.GONE
            }
        }
    }

    companion object {

        private const val ARGUMENT_URL = "ARGUMENT_URL"
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"

        @JvmStatic
        fun newInstance(url: String?, title: String?): WebFragment {
            val args = Bundle()
            val fragment = WebFragment()
            args.putString(ARGUMENT_URL, url)
            args.putString(ARGUMENT_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }
}
