package ru.garnetix.migration.common.core

import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment

/** Texts and actions live only in the built dialog, so a restored one closes. */
abstract class BaseDialog : AppCompatDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }
}
