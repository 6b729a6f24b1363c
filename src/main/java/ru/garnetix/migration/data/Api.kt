/*
 * Retrofit service: loadVersion posts a VersionRequest body to the version path under the base URL
 * and emits one VersionResponse or an error.
 */
package ru.garnetix.migration.data

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import ru.garnetix.migration.entity.retrofit.request.VersionRequest
import ru.garnetix.migration.entity.retrofit.response.VersionResponse

interface Api {

    @POST("version")
    fun loadVersion(@Body request: VersionRequest): Single<VersionResponse>
}
