/*
 * Robolectric tests for OneButtonDialog and TwoButtonsDialog: each dialog is shown over a newly
 * launched activity, then its texts, visibility, constraints and button actions are checked
 * through its views, with every action appending to clicks. The last test expects shown dialogs to
 * be gone once their activity is recreated.
 */
package ru.garnetix

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import ru.garnetix.migration.common.dialog.OneButtonDialog
import ru.garnetix.migration.common.dialog.TwoButtonsDialog

class DialogsTest : RoboTest() {

    private val clicks = mutableListOf<String>()

    /**
     * Idling runs the pending show transaction, so the dialog's views exist when this returns.
     */
    private fun <T : DialogFragment> show(dialog: T): T = dialog.apply {
        show(launch().supportFragmentManager, "d")
        idle()
    }

    private fun DialogFragment.texts(vararg ids: Int) = ids.map { view(it).text.toString() }

    /**
     * Gives topToTop, topToBottom and topMargin, where -1 means unset and 0 means the parent; [0,
     * -1, 24dp] therefore means pinned to the parent top with a 24dp margin.
     */
    private fun DialogFragment.top(id: Int) =
        (requireDialog().findViewById<View>(id).layoutParams as ConstraintLayout.LayoutParams).run {
            listOf(topToTop, topToBottom, topMargin)
        }

    /**
     * Converts a dimension resource to whole pixels for comparison with topMargin.
     */
    private fun px(dimen: Int) = Garnetix.instance.resources.getDimensionPixelSize(dimen)

    @Test
    fun oneButtonDialogShowsItsTextsAndItsButtonActsThenDismisses() {
        val dialog = show(OneButtonDialog.Builder("Title", "Text", "Go") { clicks += "go" }.build())
        assertEquals(listOf("Title", "Text", "Go"), dialog.texts(R.id.title, R.id.description, R.id.button))
        dialog.click(R.id.button)
        assertEquals(listOf("go"), clicks)
        // Clicking runs the action and is expected to dismiss the dialog as well.
        assertFalse(dialog.isAdded)
        // An empty title hides the title view, so the description moves up to the parent top.
        val untitled = show(OneButtonDialog.Builder().title("").description("Text").build())
        assertEquals(View.GONE, untitled.view(R.id.title).visibility)
        assertEquals(listOf(0, -1, px(R.dimen.margin_24dp)), untitled.top(R.id.description))
    }

    @Test
    fun twoButtonsDialogColoursCancelAndEachButtonActsThenDismisses() {
        fun build(description: String?) = TwoButtonsDialog.Builder().title("Title").description(description)
            .negativeText("No").negativeAction { clicks += "no" }.positiveText("Yes").positiveAction { clicks += "yes" }
            .negativeButtonTextColor(android.R.color.holo_red_dark).build()
        val first = show(build("Text"))
        assertEquals(listOf("Title", "Text", "No", "Yes"),
            first.texts(R.id.title, R.id.description, R.id.cancel_button, R.id.action_button))
        assertEquals(ContextCompat.getColor(Garnetix.instance, android.R.color.holo_red_dark),
            first.view(R.id.cancel_button).currentTextColor)
        // Cancel runs the negative action and dismisses the first dialog before the second is
        // shown.
        first.click(R.id.cancel_button)
        val second = show(build(null))
        assertEquals(View.GONE, second.view(R.id.description).visibility)
        // Without a description, the buttons sit 12dp below the title.
        assertEquals(listOf(-1, R.id.title, px(R.dimen.margin_12dp)), second.top(R.id.buttons_container))
        second.click(R.id.action_button)
        assertEquals(listOf("no", "yes"), clicks)
        assertFalse(first.isAdded || second.isAdded)
    }

    @Test
    fun dialogsCloseWhenTheirActivityIsRestored() {
        val manager = launch().supportFragmentManager
        OneButtonDialog.Builder().build().show(manager, "one")
        TwoButtonsDialog.Builder().build().show(manager, "two")
        idle()
        // Recreation restores fragment state, and the dialogs are expected to close rather than
        // come back.
        val restored = recreate().supportFragmentManager
        idle()
        assertEquals(listOf(null, null), listOf("one", "two").map(restored::findFragmentByTag))
    }
}
