/*
 * Lists a section's items from the script's "atrium" module. The count comes from
 * atrium.count-items, and each row comes from atrium.item at its position; both are read fresh
 * each time RecyclerView asks. The "selected" flag is shown through the row's activated state. A
 * tap reads the row's current adapter position. It toggles selection while the tab is selecting
 * and a toggle function was given; otherwise it re-reads the item and runs its effects.
 */
package engine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodor.logicproblems.R

/**
 * The cells of a section: atrium.count-items(atrium, tab, layer, section) and atrium.item(..., position).
 * A tap runs the item's effects, or toggles it while the tab is selecting.
 */
class SectionItemsAdapter(
    private val atrium: Table,
    private val tab: Int,
    private val layer: Int,
    private var section: Int,
    private val performEffects: (Table) -> Unit,
    private val isSelecting: () -> Boolean,
    private val toggleSelected: ((Int) -> Unit)?,
) : RecyclerView.Adapter<SectionItemsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val artwork: ImageView = view.findViewById(R.id.cell_artwork)
        val title: TextView = view.findViewById(R.id.cell_title)
        val subtitle: TextView = view.findViewById(R.id.cell_subtitle)
    }

    fun setSection(section: Int) {
        this.section = section
    }

    /**
     * Each call runs the script, so the count follows script changes but costs a call every time.
     */
    override fun getItemCount(): Int = Engine.call<Int>("atrium", "count-items", atrium, tab, layer, section)

    /**
     * There is one view type, identified by its layout id.
     */
    override fun getItemViewType(position: Int): Int = R.layout.atrium_cell

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.atrium_cell, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = Engine.call<Table>("atrium", "item", atrium, tab, layer, section, position)
        holder.title.text = item.get<CharSequence?>("title")
        holder.subtitle.text = item.get<CharSequence?>("subtitle")
        val artwork = item.get<String?>("artwork")
        holder.artwork.setImageDrawable(artwork?.let { Assets.drawable(it) })
        // A name with no matching drawable still leaves the view visible, just without an image.
        holder.artwork.visibility = if (artwork == null) View.GONE else View.VISIBLE
        holder.itemView.isActivated = item.get<Boolean?>("selected") == true
        holder.itemView.contentDescription = item.get<String?>("description")
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so a row that has moved acts on its current item;
            // NO_POSITION means the row is no longer bound and the tap is ignored.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            // Copied to a local so the nullable function can be checked and then called.
            val toggle = toggleSelected
            if (isSelecting() && toggle != null) {
                toggle(at)
            } else {
                // The item is fetched again at tap time, so the effects match the current script
                // state; an item without effects does nothing.
                Engine.call<Table>("atrium", "item", atrium, tab, layer, section, at).get<Table?>("effects")?.let(performEffects)
            }
        }
    }
}
