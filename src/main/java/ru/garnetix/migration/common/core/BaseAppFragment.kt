/*
 * Base for fragments hosted in an activity's content: the activity first calls onBackPressed, and
 * the default answer of false lets it handle the press itself. parent is the manager that holds
 * this fragment's parent fragment, and it throws when there is no parent fragment.
 */
package ru.garnetix.migration.common.core

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel

abstract class BaseAppFragment : Fragment() {

    abstract val viewModel: ViewModel

    val parent: FragmentManager
        get() = requireParentFragment().parentFragmentManager

    open fun onBackPressed(): Boolean = false

    fun Context?.setCurrentTitle(title: String) {
        (this as? Activity)?.title = title
    }
}
