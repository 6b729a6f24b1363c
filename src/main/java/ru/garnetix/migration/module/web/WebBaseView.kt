/*
 * Contract for a screen that can be told to load a given URL.
 */
package ru.garnetix.migration.module.web

interface WebBaseView {
    fun updateView(url: String)
}
