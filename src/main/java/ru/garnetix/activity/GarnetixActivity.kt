/*
 * Main screen: on a fresh start it puts a WebFragment into the content area, built from the
 * launching intent's data URI and title. It then counts the launch and runs MainHelper's
 * first-launch, version and rating checks, whose subscriptions go into a CompositeDisposable that
 * onDestroy clears. Back presses are offered to that fragment before the default handling.
 */
package ru.garnetix.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import ru.garnetix.migration.common.core.BaseAppFragment
import ru.garnetix.migration.module.web.WebFragment
import ru.garnetix.preferences.Preferences
import ru.garnetix.util.MainHelper

class GarnetixActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, where the fragment manager restores the fragment itself and a
        // configuration change must not count as another launch.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    android.R.id.content,
                    WebFragment.newInstance(intent.dataString, intent.getStringExtra(Intent.EXTRA_TITLE))
                )
                .commit()
            Preferences.getInstance().launchTimes++
            MainHelper(this, compositeDisposable).apply {
                setupFirstLaunch()
                checkVersion()
                detectNeedShowRateDialog()
            }
        }
    }

    fun isDarkThemeOn(): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? BaseAppFragment
        // A null fragment, a fragment of another type and a false answer all fall through to the
        // default back behaviour.
        if (fragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
