/*
 * Robolectric tests of the checks GarnetixActivity runs at launch, against a MockWebServer that
 * answers every request with one JSON body. The answer arrives on another thread, so updateDialog
 * polls the main looper for the UpdateDialog. The rating and theme cases set Preferences directly
 * and launch again.
 */
package ru.garnetix

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.garnetix.activity.GarnetixActivity
import ru.garnetix.dialog.UpdateDialog
import ru.garnetix.preferences.Preferences
import java.util.concurrent.TimeUnit

class MainHelperTest : RoboTest() {

    private val server = MockWebServer()
    private val prefs get() = Preferences.getInstance()
    private val market = Uri.parse("market://details?id=ru.garnetix")

    @Before
    fun startServer() {
        // The fixed port is expected to match the app's api_url, since the Retrofit base URL comes
        // from that resource.
        server.start(8080)
        // Set before each test, so tests that never call version get an error answer.
        answer("""{"isError":true}""")
    }

    @After
    fun stopServer() = server.shutdown()

    private fun answer(body: String) = server.setDispatcher(object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setBody(body)
    })

    private fun version(version: Int, critical: Boolean) =
        answer("""{"isError":false,"data":{"version":$version,"critical":$critical}}""")

    /**
     * Each round sleeps 20ms and idles, until the dialog appears or millis have passed, and then
     * it returns null; tests that expect no dialog pass 1000 to keep the wait short.
     */
    private fun GarnetixActivity.updateDialog(millis: Long = 5000): UpdateDialog? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
            supportFragmentManager.findFragmentByTag("UpdateDialog")?.let { return it as UpdateDialog }
        }
        return null
    }

    private fun GarnetixActivity.rating() = supportFragmentManager.findFragmentByTag("TwoButtonsDialog") as DialogFragment?

    @Test
    fun newVersionAsksOnceUntilAnswered() {
        version(150, false)
        val dialog = launch().updateDialog()!!
        assertTrue(dialog.isCancelable)
        assertEquals(150, prefs.lastUpdateVersion)
        // button2 is Later; it marks the prompt as shown, so the next launch asks nothing.
        dialog.click(android.R.id.button2)
        assertTrue(prefs.isUpdateDialogShown)
        assertNull(launch().updateDialog(1000))
    }

    @Test
    fun criticalVersionAsksEveryTimeWithUpdateOnly() {
        version(150, true)
        // The prompt was already answered, yet a critical version still asks, with no Later
        // button, and Update as button1 opens the market page.
        prefs.isUpdateDialogShown = true
        val activity = launch()
        val dialog = activity.updateDialog()!!
        assertFalse(dialog.isCancelable)
        assertEquals(View.GONE, dialog.view(android.R.id.button2).visibility)
        dialog.click(android.R.id.button1)
        assertEquals(market, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun errorAnswerOrThisBuildsVersionAsksNothing() {
        // An error answer asks nothing, and 143 is taken as not newer than this build.
        assertNull(launch().updateDialog(1000))
        version(143, false)
        assertNull(launch().updateDialog(1000))
    }

    @Test
    @Config(qualifiers = "night")
    fun firstLaunchFollowsTheSystemDarkModeOnce() {
        // Under the night qualifier, the first launch is expected to store dark and force
        // MODE_NIGHT_YES; later launches keep whatever theme is stored.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        launch()
        assertEquals(Preferences.THEME_DARK to AppCompatDelegate.MODE_NIGHT_YES,
            prefs.theme to AppCompatDelegate.getDefaultNightMode())
        prefs.theme = Preferences.THEME_LIGHT
        launch()
        assertEquals(Preferences.THEME_LIGHT, prefs.theme)
    }

    /**
     * Writes LAST_SHOW as now minus the given days, so daysFromLastShow reads exactly that count.
     */
    private fun daysAgo(days: Long) = Garnetix.instance.getSharedPreferences("garnetix", 0).edit()
        .putLong(Preferences.LAST_SHOW, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).apply()

    @Test
    fun ratingAsksAfterTenLaunchesAndThreeDaysAndAgainAfterARefusal() {
        prefs.setNotFirstLaunch()
        // Starting at 8, the first launch makes 9 and asks nothing; the second makes 10 and, with
        // 3 days passed, shows the rating dialog.
        prefs.launchTimes = 8
        daysAgo(3)
        assertNull(launch().rating())
        val activity = launch()
        assertEquals(activity.getString(R.string.ask_head), activity.rating()!!.view(R.id.title).text)
        // Cancel records a refusal, and a dialog with the same tag remains; its action then starts
        // an intent that wraps, under EXTRA_INTENT, an email built from the sendTo and subject
        // strings.
        activity.rating()!!.click(R.id.cancel_button)
        assertTrue(prefs.isUserNoReview)
        activity.rating()!!.click(R.id.action_button)
        val letter = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(activity.getString(R.string.sendTo)), letter.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.subject), letter.getStringExtra(Intent.EXTRA_SUBJECT))

        // The refusal stamped LAST_SHOW with the current time, so the next launch does not ask;
        // after 62 days, two action presses open the market page and clear the refusal.
        assertNull(launch().rating())
        daysAgo(62)
        val again = launch()
        again.rating()!!.click(R.id.action_button)
        again.rating()!!.click(R.id.action_button)
        assertEquals(market, shadowOf(again).nextStartedActivity.data)
        assertFalse(prefs.isUserNoReview)

        prefs.setUserChooseNoReview(true)
        daysAgo(62)
        // Robolectric now throws ActivityNotFoundException for intents that no activity resolves,
        // and the same presses must still clear the refusal without crashing.
        shadowOf(Garnetix.instance).checkActivities(true)
        launch().run { repeat(2) { rating()!!.click(R.id.action_button) } }
        assertFalse(prefs.isUserNoReview)
    }
}
