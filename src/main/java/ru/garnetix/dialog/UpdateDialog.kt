/*
 * Update prompt whose boolean critical argument decides whether it can be dismissed: when
 * critical, it is non-cancellable and offers only the Update button. Either button records in
 * Preferences that the prompt was shown, and Update also opens the store page for this package.
 */
package ru.garnetix.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.garnetix.R
import ru.garnetix.preferences.Preferences

class UpdateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when no arguments were set, and an absent key reads as false.
        val critical = requireArguments().getBoolean("critical")
        isCancelable = !critical
        val builder = AlertDialog.Builder(requireActivity())
            .setMessage(R.string.update_text)
            .setPositiveButton(R.string.update) { _, _ ->
                Preferences.getInstance().isUpdateDialogShown = true
                // When no activity handles the market URI, the exception is caught and the click
                // does nothing more.
                try {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName))
                    )
                } catch (e: ActivityNotFoundException) {
                }
            }
        if (!critical) {
            builder.setNegativeButton(R.string.later) { _, _ ->
                Preferences.getInstance().isUpdateDialogShown = true
            }
        }
        return builder.create()
    }
}
