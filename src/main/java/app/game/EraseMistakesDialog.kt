/*
 * Shows a confirmation dialog that reports how many mistakes were found. The icon, the label and
 * the positive button's text depend on whether that count is zero. configure must be called before
 * the dialog is created, because onCreateDialog reads the count and positive listener stored
 * there. Cancelling the dialog goes through onCancel to the stored cancel listener.
 */
package app.game

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solvodor.logicproblems.R

class EraseMistakesDialog : DialogFragment()
{
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var mistakesCount = 0

    fun configure(
        count: Int,
        positiveActionListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnCancelListener
    ) {
        this.positiveListener = positiveActionListener
        this.cancelListener = cancelListener
        this.mistakesCount = count
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_to_erase_mistakes, null, false)
        val statusLabel: TextView = dialogView.findViewById(R.id.statusLabel)
        val icon: ImageView = dialogView.findViewById(R.id.icon)

        val iconRes: Int
        // With zero mistakes, the label and icon signal success. Otherwise the plural string
        // receives the count twice: once to select the plural form and once as the format
        // argument, so 3 selects its form and shows 3.
        if (mistakesCount == 0) {
            statusLabel.setText(R.string.no_mistakes_found)
            iconRes = R.drawable.ic_business_target
        } else {
            statusLabel.text =
                resources.getQuantityString(R.plurals.d_mistakes_found, mistakesCount, mistakesCount)
            iconRes = R.drawable.ic_fail_not_on_target
        }
        icon.setImageResource(iconRes)

        val builder = AlertDialog.Builder(requireContext())

        // The same positiveListener is attached in both cases; only its label differs between the
        // next-hint and erase actions.
        val positiveButtonText = getString(
            if (mistakesCount == 0) R.string.next_hint_action else R.string.erase_mistakes_action
        )

        // The negative button cancels rather than dismisses, so onCancel runs and forwards to
        // cancelListener.
        builder
            .setPositiveButton(positiveButtonText, positiveListener)
            .setNegativeButton(getString(android.R.string.cancel)) { di, _ ->
                di.cancel()
            }
        val dialog = builder.create()
        dialog.setView(dialogView)
        return dialog
    }
}
