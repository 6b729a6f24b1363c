/*
 * Appends the saved theme, or light when none is saved, as a theme query parameter, so "a?id=1"
 * becomes "a?id=1&theme=light"; empty input comes back unchanged.
 */
package ru.garnetix.migration.common

import android.net.Uri
import ru.garnetix.preferences.Preferences

fun String.applyLinkParams(): String {
    if (isEmpty()) return this
    val theme = Preferences.getInstance().theme ?: Preferences.THEME_LIGHT
    return Uri.parse(this).buildUpon().appendQueryParameter("theme", theme).build().toString()
}
