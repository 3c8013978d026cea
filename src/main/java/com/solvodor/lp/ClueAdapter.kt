/*
 * Shows the puzzle's clues in a RecyclerView, followed by one extra row for the latest message.
 * attach() must run before anything else because the lateinit fields feed every count and bind.
 * Tapping a clue toggles its entry in the status between 0 and 1 and rebinds that row. showMessage
 * highlights the clue the message names and scrolls to it.
 */
package com.solvodor.lp

import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A message for the clue list; clueIndex (0-based) picks out the clue it is about. */
class ClueMessage(val clueIndex: Int?, val text: String)

/** The clue list: one row per clue (a tap ticks it off in the status' entries), then the latest message. */
class ClueAdapter : RecyclerView.Adapter<ClueAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private lateinit var recyclerView: RecyclerView
    private lateinit var clues: List<String>
    private lateinit var status: PuzzleStatus
    /**
     * While this is null, the list has no message row.
     */
    private var message: ClueMessage? = null
    private var selected: Int? = null

    fun attach(recyclerView: RecyclerView, puzzle: Puzzle, status: PuzzleStatus) {
        this.recyclerView = recyclerView
        this.clues = puzzle.clues
        this.status = status
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
    }

    fun showMessage(message: ClueMessage) {
        this.message = message
        selected = message.clueIndex
        notifyDataSetChanged()
        // Without a clue index, the scroll goes to position clues.size, which is the message row.
        recyclerView.scrollToPosition(message.clueIndex ?: clues.size)
    }

    fun deselect() {
        // Returning early skips a full rebind when nothing is selected.
        if (selected == null) return
        selected = null
        notifyDataSetChanged()
    }

    fun scrollToEnd() = recyclerView.scrollToPosition(itemCount - 1)

    /**
     * Example: 5 clues and a message give 6 rows, with the message at position 5.
     */
    override fun getItemCount() = clues.size + if (message != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(pad, pad / 2, pad, pad / 2)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.text
        if (position == clues.size) {
            view.text = message?.text
            // Rows are recycled, so strike-through, color and listener are reset here in case this
            // view last showed a ticked clue.
            view.paintFlags = view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            view.setTextColor(Color.BLACK)
            view.setBackgroundColor(Color.rgb(255, 243, 196))
            view.setOnClickListener(null)
            return
        }
        // Any nonzero entry counts as ticked; the tap below only ever writes 0 or 1.
        val ticked = status.entries[position] != 0
        view.text = "${position + 1}. ${clues[position]}"
        view.paintFlags = if (ticked) view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        view.setTextColor(if (ticked) Color.GRAY else Color.BLACK)
        view.setBackgroundColor(if (position == selected) Color.rgb(255, 224, 130) else Color.TRANSPARENT)
        view.setOnClickListener {
            // ticked was captured at bind time; notifyItemChanged rebinds the row so the next tap
            // sees the new value.
            status.entries[position] = if (ticked) 0 else 1
            notifyItemChanged(position)
        }
    }
}
