/*
 * Singleton over the private garnetix SharedPreferences, reached through Garnetix.instance, so it
 * works only after Application.onCreate. Each property reads or writes a single key and writes
 * asynchronously with apply. The first-launch and rating flags go through save, which can also
 * stamp LAST_SHOW so that daysFromLastShow counts from the latest such event.
 */
package ru.garnetix.preferences

import android.content.Context
import ru.garnetix.Garnetix
import java.util.concurrent.TimeUnit

class Preferences private constructor() {

    /**
     * Fetched on each access rather than at construction, so building the instance needs no
     * Context.
     */
    private val prefs get() = Garnetix.instance.getSharedPreferences("garnetix", Context.MODE_PRIVATE)

    var lastUpdateVersion: Int
        get() = prefs.getInt("last_update_version", 0)
        set(value) = prefs.edit().putInt("last_update_version", value).apply()

    var isUpdateDialogShown: Boolean
        get() = prefs.getBoolean("update_dialog_shown", false)
        set(value) = prefs.edit().putBoolean("update_dialog_shown", value).apply()

    var launchTimes: Int
        get() = prefs.getInt("launch_times", 0)
        set(value) = prefs.edit().putInt("launch_times", value).apply()

    var theme: String?
        get() = prefs.getString("theme", null)
        set(value) = prefs.edit().putString("theme", value).apply()

    /**
     * Stays true until setNotFirstLaunch, which also stamps LAST_SHOW and so starts the rating day
     * count.
     */
    val isFirstLaunch get() = prefs.getBoolean("first_launch", true)

    val isRatingDialogShown get() = prefs.getBoolean("rating_dialog_shown", false)

    val isUserNoReview get() = prefs.getBoolean("user_no_review", false)

    /** Whole days since the rating dialog was last shown or refused, before that since the first launch. */
    val daysFromLastShow: Long
        get() = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - prefs.getLong(LAST_SHOW, System.currentTimeMillis()))

    private fun save(key: String, value: Boolean, stamp: Boolean = true) = prefs.edit().putBoolean(key, value)
        .apply { if (stamp) putLong(LAST_SHOW, System.currentTimeMillis()) }.apply()

    fun setNotFirstLaunch() = save("first_launch", false)

    fun setRatingDialogWasShown(shown: Boolean) = save("rating_dialog_shown", shown)

    /**
     * The stamp moves only on a refusal: if the stamp was set 62 days ago,
     * setUserChooseNoReview(false) leaves it in place, so daysFromLastShow stays 62.
     */
    fun setUserChooseNoReview(noReview: Boolean) = save("user_no_review", noReview, noReview)

    companion object {
        const val THEME_DARK = "dark"
        const val THEME_LIGHT = "light"
        const val LAST_SHOW = "last_show_time"

        private val instance = Preferences()

        @JvmStatic
        fun getInstance(): Preferences = instance
    }
}
