/*
 * Empty body for Api.loadVersion, which Gson serialises as an empty JSON object.
 */
package ru.garnetix.migration.entity.retrofit.request

class VersionRequest
