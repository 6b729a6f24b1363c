/*
 * Application subclass that stores itself in the companion's instance on creation and reapplies
 * the saved theme through RepositoryImpl, so getStr, getClr and the singletons built on them can
 * read resources without being handed a Context.
 */
package ru.garnetix

import android.app.Application
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ru.garnetix.migration.data.RepositoryImpl
import ru.garnetix.preferences.Preferences

class Garnetix : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A null or unknown stored theme matches neither branch, which leaves the default night
        // mode unchanged.
        when (Preferences.getInstance().theme) {
            Preferences.THEME_DARK -> RepositoryImpl.getInstance().setDarkTheme()
            Preferences.THEME_LIGHT -> RepositoryImpl.getInstance().setLightTheme()
        }
    }

    companion object {
        lateinit var instance: Garnetix
            private set

        @JvmStatic
        fun getStr(@StringRes stringRes: Int): String = instance.getString(stringRes)

        @JvmStatic
        fun getClr(@ColorRes colorRes: Int): Int = ContextCompat.getColor(instance, colorRes)
    }
}
