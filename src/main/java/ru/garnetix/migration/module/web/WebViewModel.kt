/*
 * ViewModel with no state or behaviour of its own.
 */
package ru.garnetix.migration.module.web

import androidx.lifecycle.ViewModel

class WebViewModel : ViewModel()
