/*
 * A one-row RecyclerView adapter that draws a section header from the script's "atrium" module.
 * Each bind calls atrium.section with the current tab, layer and section and reads its "header"
 * table. Without a header the row collapses to nothing. setSection only changes which section
 * later binds read; it does not notify the adapter, so the caller has to request a rebind. Tapping
 * a header that has effects passes them to performEffects.
 */
package engine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodor.logicproblems.R

/** One row: the header of a section, from the "header" of atrium.section(atrium, tab, layer, section); hidden when it has none. */
class SectionHeaderAdapter(
    private val atrium: Table,
    private val tab: Int,
    private val layer: Int,
    private var section: Int,
    private val performEffects: (Table) -> Unit,
) : RecyclerView.Adapter<SectionHeaderAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.header_title)
        val subtitle: TextView = view.findViewById(R.id.header_subtitle)
        val trailer: TextView = view.findViewById(R.id.header_trailer)
        val effects: ImageView = view.findViewById(R.id.header_effects)
        /**
         * Captured at inflation, before any script colour is applied, so a recycled row whose
         * trailer has no colour can return to the theme colour.
         */
        val defaultTextColor = trailer.textColors.defaultColor
    }

    fun setSection(section: Int) {
        this.section = section
    }

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.atrium_section_header, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Queried fresh on every bind, so the header follows the current script state.
        val header = Engine.call<Table>("atrium", "section", atrium, tab, layer, section).get<Table?>("header")
        val view = holder.itemView
        if (header == null) {
            view.visibility = View.GONE
            // GONE alone is not enough here; the zero height makes the row take no space in the
            // list.
            view.layoutParams.height = 0
            return
        }
        view.visibility = View.VISIBLE
        // Restores the natural height for a recycled row that was collapsed before.
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.title.text = header.get<CharSequence?>("title")
        holder.subtitle.text = header.get<CharSequence?>("subtitle")
        // An empty subtitle is hidden, so it adds no blank line.
        holder.subtitle.visibility = if (holder.subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        val trailer = header.get<Table?>("trailer")
        if (trailer != null) {
            holder.trailer.visibility = View.VISIBLE
            holder.trailer.text = trailer.get<CharSequence?>("text")
            // The script colour is 0xRRGGBB and gets full alpha from Assets.color; with no colour
            // the captured default is used.
            holder.trailer.setTextColor(trailer.get<Int?>("color")?.let { Assets.color(it) } ?: holder.defaultTextColor)
        } else {
            holder.trailer.visibility = View.GONE
        }
        val effects = header.get<Table?>("effects")
        if (effects != null) {
            holder.effects.visibility = View.VISIBLE
            // Binding the effects table in the listener means a tap runs the effects read at bind
            // time.
            view.setOnClickListener { performEffects(effects) }
        } else {
            holder.effects.visibility = View.GONE
            view.setOnClickListener(null)
            // setOnClickListener makes the view clickable even when passed null, so clickable has
            // to be reset afterwards.
            view.isClickable = false
        }
        // A missing description clears any left by a previous bind.
        view.contentDescription = header.get<String?>("description")
    }
}
