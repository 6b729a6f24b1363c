/*
 * Gson target for the version answer; when the JSON has no data object, Gson leaves data null.
 */
package ru.garnetix.migration.entity.retrofit.response

class VersionResponse(val isError: Boolean, val data: Data) {

    class Data(val version: Int, val critical: Boolean)
}
