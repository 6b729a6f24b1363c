/*
 * Inflates dialog_two_buttons with no parent and exposes its views, mapping action_button to
 * actionButton and cancel_button to cancelButton; the root ConstraintLayout fills both root and
 * constraint.
 */
package ru.garnetix.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.garnetix.R

/** Written by hand as view binding would generate it for res/layout/dialog_two_buttons.xml. */
class DialogTwoButtonsBinding private constructor(
    val root: ConstraintLayout,
    val constraint: ConstraintLayout,
    val title: TextView,
    val description: TextView,
    val actionButton: Button,
    val cancelButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogTwoButtonsBinding {
            // With a null parent, inflate returns the layout's own root view, and a root of
            // another type throws ClassCastException.
            val root = inflater.inflate(R.layout.dialog_two_buttons, null, false) as ConstraintLayout
            return DialogTwoButtonsBinding(
                root,
                root,
                root.findViewById(R.id.title),
                root.findViewById(R.id.description),
                root.findViewById(R.id.action_button),
                root.findViewById(R.id.cancel_button)
            )
        }
    }
}
