/*
 * Shows a modal with an optional title, an optional description and a single button, all taken
 * from the Builder. onCreateDialog inflates the binding, fills the texts, hides an empty title or
 * description and re-anchors the ConstraintLayout so the remaining views close the gap, then wraps
 * the view in a cancelable AlertDialog. The button runs the stored action, if there is one, and
 * then dismisses. The binding exists only from onCreateDialog until onDestroyView, and the hide
 * helpers read it, so they can run only in that span.
 */
package ru.garnetix.migration.common.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import ru.garnetix.R
import ru.garnetix.databinding.DialogOneButtonBinding
import ru.garnetix.migration.common.core.BaseDialog

/**
 * Built through Builder; every field may be null, and an empty or null text hides its view.
 */
class OneButtonDialog private constructor(
    private val title: String?,
    private val description: String?,
    private val btnText: String?,
    private val btnAction: (() -> Unit)?
) : BaseDialog() {
    /** For the fragment manager's restore, which BaseDialog closes. */
    constructor() : this(null, null, null, null)

    private var _binding: DialogOneButtonBinding? = null
    /**
     * Non-null access to the binding; it throws NullPointerException before onCreateDialog assigns
     * it or after onDestroyView clears it.
     */
    private val binding: DialogOneButtonBinding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Assigned first because the with block and both hide helpers below read it through the
        // binding getter.
        _binding = DialogOneButtonBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(binding.root)
            .setCancelable(true)
            .create()

        with(binding) {
            // Inside with, a bare title or description means the binding's view, so the qualified
            // this is needed to reach the string fields.
            title.setText(this@OneButtonDialog.title)
            description.setText(this@OneButtonDialog.description)

            // Runs after setText, and each helper tests the constructor string rather than the
            // view, so a null or empty value always hides its view.
            hideTitleIfEmpty()
            hideDescriptionIfEmpty()

            button.setText(btnText)
            // With a null action the button only closes the dialog; a set action runs before
            // dismiss.
            button.setOnClickListener {
                btnAction?.invoke()
                dismiss()
            }
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This call comes after the transparent drawable, so the window ends up with this resource
        // as its background.
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_rounded_corners_dialog)

        return dialog
    }

    private fun hideTitleIfEmpty() {
        if (title.isNullOrEmpty()) {
            binding.title.visibility = View.GONE
            val descriptionTopMargin =
                resources.getDimensionPixelSize(R.dimen.margin_24dp)
            ConstraintSet().apply {
                // clone copies the current constraints, connect replaces only the description's
                // top anchor with the parent top at margin_24dp, and applyTo writes the set back;
                // otherwise the description would stay tied to the gone title.
                clone(binding.constraint)
                connect(R.id.description, TOP, ConstraintSet.PARENT_ID, TOP, descriptionTopMargin)
            }.applyTo(binding.constraint)
        }
    }

    private fun hideDescriptionIfEmpty() {
        if (description.isNullOrEmpty()) {
            binding.description.visibility = View.GONE
            val buttonsContainerTopMargin =
                resources.getDimensionPixelSize(R.dimen.margin_24dp)
            ConstraintSet().apply {
                clone(binding.constraint)
                // With no description, the buttons container is anchored to the title's bottom at
                // margin_24dp instead of to the gone description.
                connect(
                    R.id.buttons_container,
                    TOP,
                    R.id.title,
                    BOTTOM,
                    buttonsContainerTopMargin
                )
            }.applyTo(binding.constraint)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * A mutable holder whose setters return the same instance for chaining. build can run more
     * than once, and each call creates a new dialog from the values held at that moment. The title
     * and btnText setters take non-null strings, but the description setter and the properties
     * themselves accept null.
     */
    data class Builder(
        var title: String? = null,
        var description: String? = null,
        var btnText: String? = null,
        var btnAction: (() -> Unit)? = null,
    ) {
        fun title(title: String): Builder = apply { this.title = title }
        fun description(description: String?): Builder = apply { this.description = description }
        fun btnText(btnText: String): Builder = apply { this.btnText = btnText }
        fun btnAction(btnAction: () -> Unit): Builder = apply { this.btnAction = btnAction }
        fun build() = OneButtonDialog(title, description, btnText, btnAction)
    }
}
