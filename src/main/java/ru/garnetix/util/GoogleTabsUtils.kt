/*
 * Opens the URL in a Custom Tab built with default options, started from the given activity.
 */
package ru.garnetix.util

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object GoogleTabsUtils {

    fun openGoogleTabs(activity: Activity, url: String) {
        CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
    }
}
