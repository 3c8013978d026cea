/*
 * Shows a story dialog for the puzzle held in the shared companion field, with its artwork, story
 * text and title, and one OK button that only closes it. The companion's puzzle must be assigned
 * before the dialog is created, because reading an unset lateinit property throws.
 */
package app.game

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.solvodor.logicproblems.R
import puzzle.Level

class PuzzleStoryDialog : DialogFragment()
{
    companion object {
        lateinit var puzzle: Level
    }

    @SuppressLint("DiscouragedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogView = layoutInflater.inflate(R.layout.dialog_puzzle_story, null)

        val artwork = dialogView.findViewById<ImageView>(R.id.artwork)
        val description = dialogView.findViewById<TextView>(R.id.description)

        val res = requireContext().resources
        // getIdentifier returns 0 when no drawable matches the name in puzzle.artwork. In that
        // case, or when loading returns null, the default logo is shown.
        val id = res.getIdentifier(puzzle.artwork, "drawable", requireContext().packageName)
        val drawable = if (id != 0) ContextCompat.getDrawable(requireContext(), id) else null

        if (drawable != null) {
            artwork.setImageDrawable(drawable)
        } else {
            artwork.setImageResource(R.drawable.ic_default_puzzle_logo)
        }

        description.setText(puzzle.story)

        return AlertDialog.Builder(activity)
            .setView(dialogView)
            .setTitle(puzzle.storyTitle)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .create()
    }
}
