/*
 * Process-wide singleton that creates the Retrofit Api on first use and switches the app between
 * the dark and light themes.
 */
package ru.garnetix.migration.data

import androidx.appcompat.app.AppCompatDelegate
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.garnetix.Garnetix
import ru.garnetix.R
import ru.garnetix.migration.entity.retrofit.request.VersionRequest
import ru.garnetix.migration.entity.retrofit.response.VersionResponse
import ru.garnetix.preferences.Preferences

class RepositoryImpl private constructor() {

    /**
     * Built lazily, so the base URL, which is read from the api_url string through
     * Garnetix.getStr, is fetched only once the Application has set its instance. Gson maps the
     * JSON answer, and the RxJava2 adapter makes calls return Single.
     */
    private val api: Api by lazy {
        Retrofit.Builder()
            .baseUrl(Garnetix.getStr(R.string.api_url))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    fun apiLoadVersion(request: VersionRequest): Single<VersionResponse> = api.loadVersion(request)

    /**
     * The theme is saved before the night mode changes so that the next Application.onCreate
     * reapplies it; setDefaultNightMode also recreates running AppCompat activities.
     */
    fun setDarkTheme() {
        Preferences.getInstance().theme = Preferences.THEME_DARK
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    fun setLightTheme() {
        Preferences.getInstance().theme = Preferences.THEME_LIGHT
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    companion object {
        private val instance = RepositoryImpl()

        @JvmStatic
        fun getInstance(): RepositoryImpl = instance
    }
}
