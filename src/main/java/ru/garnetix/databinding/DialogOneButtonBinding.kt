/*
 * Inflates dialog_one_button with no parent and exposes its title, description and button views;
 * the root ConstraintLayout is passed as both root and constraint.
 */
package ru.garnetix.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.garnetix.R

/** Written by hand as view binding would generate it for res/layout/dialog_one_button.xml. */
class DialogOneButtonBinding private constructor(
    val root: ConstraintLayout,
    val constraint: ConstraintLayout,
    val title: TextView,
    val description: TextView,
    val button: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogOneButtonBinding {
            // With a null parent, inflate returns the layout's own root view, and a root that is
            // not a ConstraintLayout throws ClassCastException.
            val root = inflater.inflate(R.layout.dialog_one_button, null, false) as ConstraintLayout
            return DialogOneButtonBinding(
                root,
                root,
                root.findViewById(R.id.title),
                root.findViewById(R.id.description),
                root.findViewById(R.id.button)
            )
        }
    }
}
