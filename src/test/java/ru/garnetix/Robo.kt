/*
 * Shared Robolectric base: launch builds an activity through setup, so it is created, started and
 * resumed, and records its controller for later recreation and teardown. The top-level helpers
 * drive the main looper and read and click dialog views.
 */
package ru.garnetix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.garnetix.activity.GarnetixActivity

/** Destroys each test's activities, so that no later night-mode change reaches them. */
@RunWith(RobolectricTestRunner::class)
abstract class RoboTest {
    private val launched = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { launched += it }.setup().get()

    fun launch(intent: Intent? = null) = launch(GarnetixActivity::class.java, intent)

    /**
     * Recreates the most recently launched activity, which must be a GarnetixActivity for the cast
     * to hold.
     */
    fun recreate() = launched.last().recreate().get() as GarnetixActivity

    @After
    fun destroyLaunched() = launched.forEach { it.destroy() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Buttons work here too, since Button extends TextView.
 */
fun DialogFragment.view(id: Int): TextView = requireDialog().findViewById(id)

/**
 * Idles after the click, so posted work such as a dismiss transaction has run before the
 * assertions.
 */
fun DialogFragment.click(id: Int) = requireDialog().findViewById<View>(id).performClick().also { idle() }
