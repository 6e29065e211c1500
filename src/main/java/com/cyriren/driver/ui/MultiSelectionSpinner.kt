/*
 * Keeps the item strings and a same-length array of checked flags. setItems resets both, and
 * performClick lets the user edit a copy of the flags in a dialog. Only OK commits that copy,
 * redraws the one-line summary and calls the listener twice, indices first and strings second.
 */
package com.cyriren.driver.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner whose dialog lets several items be checked. It shows the checked items joined by
 * commas, and tells the listener which ones were checked each time the dialog is confirmed.
 */
class MultiSelectionSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSpinner(context, attrs) {

    interface OnMultipleItemsSelectedListener {
        fun selectedIndices(indices: MutableList<Int>?)
        fun selectedStrings(strings: MutableList<String>?)
    }

    private var items: List<String> = emptyList()
    /**
     * Has one flag per item at the same index; setItems keeps the sizes equal, which performClick
     * and selectedStrings rely on.
     */
    private var checked = BooleanArray(0)
    private var listener: OnMultipleItemsSelectedListener? = null
    /**
     * Holds a single row, the comma-joined summary, so the spinner always shows that one line;
     * with nothing checked it is an empty string.
     */
    private val textAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

    init {
        setAdapter(textAdapter)
    }

    /**
     * Replaces the items; nothing is checked afterwards.
     */
    fun setItems(items: List<String>) {
        // Copying means later changes to the caller's list cannot get out of step with the checked
        // array.
        this.items = ArrayList(items)
        checked = BooleanArray(items.size)
        showSelection()
    }

    fun setListener(listener: OnMultipleItemsSelectedListener) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        // The dialog edits a copy, so Cancel or dismissing the dialog leaves the earlier selection
        // as it was.
        val picked = checked.copyOf()
        AlertDialog.Builder(context)
            .setMultiChoiceItems(items.toTypedArray(), picked) { _, which, isChecked -> picked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                checked = picked
                showSelection()
                // For items [A, B, C] with B and C checked, this passes [1, 2] and then [B, C].
                listener?.selectedIndices(items.indices.filter { checked[it] }.toMutableList())
                listener?.selectedStrings(selectedStrings())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // Returning true marks the click as handled, and super.performClick is not called, so the
        // spinner's own dropdown never opens.
        return true
    }

    private fun selectedStrings() = items.filterIndexed { index, _ -> checked[index] }.toMutableList()

    private fun showSelection() {
        textAdapter.clear()
        textAdapter.add(selectedStrings().joinToString(", "))
    }
}
