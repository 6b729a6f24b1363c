// Written by hand in place of what the Kotlin Android Extensions plugin generated for
// res/layout/fragment_web.xml; that plugin does not exist for this build.
package kotlinx.android.synthetic.main.fragment_web.view

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import ru.garnetix.R

val View.view_web: WebView
    get() = findViewById(R.id.view_web)

val View.progressBarWeb: ProgressBar
    get() = findViewById(R.id.progressBarWeb)
