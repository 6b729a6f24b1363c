/*
 * Shows a modal with an optional title and description, a positive action button and a negative
 * cancel button, all configured through the Builder. onCreateDialog inflates the binding, sets the
 * texts and an optional cancel text color, hides empty texts and re-anchors the ConstraintLayout,
 * wires both buttons, and wraps the view in a cancelable AlertDialog. Either button runs its own
 * action, if one is set, and then dismisses. The binding is valid only between onCreateDialog and
 * onDestroyView, and the hide helpers depend on that.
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
import ru.garnetix.Garnetix
import ru.garnetix.R
import ru.garnetix.databinding.DialogTwoButtonsBinding
import ru.garnetix.migration.common.core.BaseDialog

/**
 * Built through Builder; any null text or action is allowed, and null or empty title and
 * description hide their views.
 */
class TwoButtonsDialog private constructor(
    private val title: String?,
    private val description: String?,
    private val positiveText: String?,
    private val negativeText: String?,
    private val positiveAction: (() -> Unit)?,
    private val negativeAction: (() -> Unit)?,
    private val negativeButtonTextColor: Int?
) : BaseDialog() {
    /** For the fragment manager's restore, which BaseDialog closes. */
    constructor() : this(null, null, null, null, null, null, null)

    private var _binding: DialogTwoButtonsBinding? = null
    /**
     * Non-null access to the binding; it throws NullPointerException outside the span from
     * onCreateDialog to onDestroyView.
     */
    private val binding: DialogTwoButtonsBinding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Assigned before anything else because the with block and both hide helpers read the
        // views through the binding getter.
        _binding = DialogTwoButtonsBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(binding.root)
            .setCancelable(true)
            .create()

        with(binding) {
            // Inside with, a bare title or description names the binding's view, so the qualified
            // this reaches the string fields.
            title.setText(this@TwoButtonsDialog.title)
            description.setText(this@TwoButtonsDialog.description)
            // Color value goes through Garnetix.getClr; leaving it null keeps the cancel button's
            // layout color.
            negativeButtonTextColor?.let {
                cancelButton.setTextColor(Garnetix.getClr(it))
            }

            // These run after the texts are set and test the constructor strings, so a null or
            // empty value hides its view whatever setText showed.
            hideTitleIfEmpty()
            hideDescriptionIfEmpty()

            actionButton.setText(positiveText)
            cancelButton.setText(negativeText)

            // The cancel button carries the negative action and the action button the positive
            // one. Each runs its action only when it is set and then dismisses, so a missing
            // action still closes the dialog.
            cancelButton.setOnClickListener {
                negativeAction?.invoke()
                dismiss()
            }
            actionButton.setOnClickListener {
                positiveAction?.invoke()
                dismiss()
            }
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Applied after the transparent drawable, so this resource is the background the window
        // keeps.
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_rounded_corners_dialog)

        return dialog
    }

    private fun hideTitleIfEmpty() {
        if (title.isNullOrEmpty()) {
            binding.title.visibility = View.GONE
            val descriptionTopMargin =
                resources.getDimensionPixelSize(R.dimen.margin_24dp)
            ConstraintSet().apply {
                // The clone copies the live constraints, connect moves only the description's top
                // to the parent top at margin_24dp, and applyTo commits the change so the
                // description does not hang from the gone title.
                clone(binding.constraint)
                connect(R.id.description, TOP, ConstraintSet.PARENT_ID, TOP, descriptionTopMargin)
            }.applyTo(binding.constraint)
        }
    }

    private fun hideDescriptionIfEmpty() {
        if (description.isNullOrEmpty()) {
            binding.description.visibility = View.GONE
            val buttonsContainerTopMargin =
                resources.getDimensionPixelSize(R.dimen.margin_12dp)
            ConstraintSet().apply {
                clone(binding.constraint)
                // Re-anchors the buttons container to the title, because its usual anchor, the
                // description, is now gone.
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
        // Clears the binding at view destruction; any later read of binding throws.
        _binding = null
    }

    /**
     * A mutable holder whose setters return the same instance for chaining. The text and action
     * setters take non-null values, while description and negativeButtonTextColor also accept
     * null.
     */
    data class Builder(
        var title: String? = null,
        var description: String? = null,
        var positiveText: String? = null,
        var negativeText: String? = null,
        var positiveAction: (() -> Unit)? = null,
        var negativeAction: (() -> Unit)? = null,
        var negativeButtonTextColor: Int? = null,
    ) {

        fun title(title: String): Builder = apply { this.title = title }
        fun description(description: String?): Builder = apply { this.description = description }
        fun positiveText(positiveText: String): Builder = apply { this.positiveText = positiveText }
        fun negativeText(negativeText: String): Builder = apply { this.negativeText = negativeText }
        fun positiveAction(positiveAction: () -> Unit): Builder =
            apply { this.positiveAction = positiveAction }

        fun negativeAction(negativeAction: () -> Unit): Builder =
            apply { this.negativeAction = negativeAction }

        /**
         * Accepting null lets a color set earlier on the same builder be cleared again.
         */
        fun negativeButtonTextColor(negativeButtonTextColor: Int?): Builder =
            apply { this.negativeButtonTextColor = negativeButtonTextColor }

        /**
         * Copies the builder's current values into a new dialog; later changes to the builder do
         * not reach a dialog that is already built.
         */
        fun build() = TwoButtonsDialog(
            title,
            description,
            positiveText,
            negativeText,
            positiveAction,
            negativeAction,
            negativeButtonTextColor
        )
    }
}
