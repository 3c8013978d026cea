/*
 * Fills the end-of-puzzle screen from a single atrium.congrats engine call and wires its two
 * buttons. The next-puzzle button appears only when the engine returns a next id. The done button
 * only closes the screen.
 */
package com.solvodor.core

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solvodor.logicproblems.R
import engine.Atrium
import engine.Engine
import engine.Table

/** Congratulates on a solved puzzle (extra puzzle-id); its texts and the next puzzle come from atrium.congrats. */
class CongratsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congrats)
        // Missing extras arrive as 0 and false, and both are passed to the engine unchanged.
        val puzzleId = intent.getIntExtra("puzzle-id", 0)
        val fromAtrium = intent.getBooleanExtra("presented-from-atrium", false)
        val congrats = Engine.call<Table>("atrium", "congrats", Atrium.table, puzzleId, fromAtrium)
        // The same title string goes to the window title and to the heading view.
        title = congrats.get<CharSequence?>("title")
        findViewById<TextView>(R.id.congrats_title).text = congrats.get<CharSequence?>("title")
        findViewById<TextView>(R.id.congrats_message).text = congrats.get<CharSequence?>("message")
        val next = findViewById<Button>(R.id.congrats_next)
        val nextId = congrats.get<Int?>("next-puzzle-id")
        // A nil next-puzzle-id hides the button with GONE, so it also takes no space in the
        // layout.
        if (nextId != null) {
            next.text = congrats.get<String>("next-button-title")
            next.setOnClickListener {
                AtriumActivity.showGameplay(this, nextId)
                // Finishing after starting gameplay removes this screen, so leaving the next
                // puzzle does not come back here.
                finish()
            }
        } else {
            next.visibility = View.GONE
        }
        val done = findViewById<Button>(R.id.congrats_done)
        done.text = congrats.get<String>("done-button-title")
        done.setOnClickListener { finish() }
    }
}
