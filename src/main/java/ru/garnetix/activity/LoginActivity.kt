/*
 * Shows a WebFragment for the intent's URI and title. When a fragment result arrives under
 * VK_AUTH, it finishes with RESULT_OK and copies the result's URL into an extra of the same name.
 */
package ru.garnetix.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.garnetix.migration.module.web.WebFragment

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on every creation, before any fragment is added, because listeners are not
        // restored with the activity.
        supportFragmentManager.setFragmentResultListener("VK_AUTH", this) { _, result ->
            setResult(
                RESULT_OK,
                Intent().putExtra("VK_AUTH_RESULT_URL", result.getString("VK_AUTH_RESULT_URL"))
            )
            finish()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    android.R.id.content,
                    WebFragment.newInstance(intent.dataString, intent.getStringExtra(Intent.EXTRA_TITLE))
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Pops the back stack entry that onCreate records along with the fragment.
     */
    fun popBackStack() {
        supportFragmentManager.popBackStack()
    }
}
