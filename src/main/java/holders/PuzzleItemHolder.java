/*
 * Binds one puzzle row of a RecyclerView list: its views are found once by id, and setters fill
 * text, artwork, a status icon and a badge. The status view switches its image between a started
 * and a solved icon, so whichever of showSolved or setActive runs last decides what it shows.
 * isAvailable compares the row's adapter position with the current weekday.
 */
package holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.DrawableLoader;
import com.solvodor.logicproblems.R;

import java.util.Calendar;

/**
 * One puzzle row; in a daily volume row i is Monday + i.
 */
public class PuzzleItemHolder extends RecyclerView.ViewHolder {
    private final ImageView artwork;
    private final TextView title;
    private final TextView subtitle;
    private final TextView author;
    private final TextView description;
    private final ImageView status;
    private final ImageView badge;

    public PuzzleItemHolder(View view) {
        super(view);
        artwork = view.findViewById(R.id.artwork);
        title = view.findViewById(R.id.title);
        subtitle = view.findViewById(R.id.subtitle);
        author = view.findViewById(R.id.author);
        description = view.findViewById(R.id.description);
        status = view.findViewById(R.id.status);
        badge = view.findViewById(R.id.badge);
    }

    public void setActive(boolean active) {
        // Sets the started icon even when hiding it; INVISIBLE, unlike GONE, keeps the icon's
        // space in the row.
        status.setImageResource(R.drawable.ic_puzzle_started);
        status.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSolved() {
        status.setImageResource(R.drawable.ic_puzzle_solved);
        status.setVisibility(View.VISIBLE);
    }

    public void setBadgeVisibility(int visibility) {
        badge.setVisibility(visibility);
    }

    public void setHighlighted(boolean highlighted) {
        itemView.setActivated(highlighted);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public void setAuthor(String text) {
        author.setText(text);
        // A null author takes the view out of the layout rather than only blanking its text.
        author.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setArtwork(String drawableName) {
        Drawable drawable = DrawableLoader.loadDrawable(itemView.getContext(), drawableName);
        artwork.setImageDrawable(drawable);
        artwork.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Days up to today (Monday first) are available.
     */
    public boolean isAvailable() {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and adding 5 mod 7 maps Monday 2 to 0 and
        // Sunday 1 to 6. On a Wednesday (4) today is 2, so rows 0 to 2 are available.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return getAdapterPosition() <= today;
    }
}
