/*
 * Hand-written binding for activity_gameplay that looks up every view once, when it is
 * constructed. The nested NotificationBarBinding searches only inside the notification bar for its
 * text view.
 */
package com.solvodor.lp

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.solvodor.logicproblems.R

/** View binding of layout activity_gameplay (content is absent in some layout variants). */
class ActivityGameplayBinding private constructor(private val root: View) {
    /**
     * The !! makes construction throw if a layout variant lacks the toolbar. The same holds for
     * clue, grid and the notification bar; only content may be null.
     */
    @JvmField val toolbar: Toolbar = root.findViewById<Toolbar>(R.id.toolbar)!!
    @JvmField val content: ConstraintLayout? = root.findViewById<ConstraintLayout>(R.id.content)
    @JvmField val clue: RecyclerView = root.findViewById<RecyclerView>(R.id.clue)!!
    @JvmField val grid: GridView = root.findViewById<GridView>(R.id.grid)!!
    /**
     * The bar's own binding looks up notification inside this LinearLayout, not in the whole root.
     */
    @JvmField val notificationBar = NotificationBarBinding(root.findViewById<LinearLayout>(R.id.notification_bar)!!)

    fun getRoot() = root

    class NotificationBarBinding(private val root: LinearLayout) {
        @JvmField val notification: TextView = root.findViewById<TextView>(R.id.notification)!!
        fun getRoot() = root
    }

    companion object {
        /**
         * Inflating with a null parent and attachToRoot false returns the unattached root; the
         * caller has to install it, for example as the content view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityGameplayBinding(inflater.inflate(R.layout.activity_gameplay, null, false))
    }
}
