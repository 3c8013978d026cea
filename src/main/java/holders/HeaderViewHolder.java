/*
 * Holds the artwork, story text and title views of a RecyclerView header row, found once by id,
 * and fills them from strings. The artwork is loaded by drawable name through DrawableLoader.
 */
package holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.DrawableLoader;
import com.solvodor.logicproblems.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final ImageView artwork;
    private final TextView story;
    private final TextView storyTitle;

    public HeaderViewHolder(View view) {
        super(view);
        artwork = view.findViewById(R.id.artwork);
        story = view.findViewById(R.id.description);
        storyTitle = view.findViewById(R.id.title);
    }

    public void setArtwork(String drawableName) {
        Drawable drawable = DrawableLoader.loadDrawable(itemView.getContext(), drawableName);
        artwork.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so a name that loads no drawable leaves no empty gap in the
        // header.
        artwork.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setStory(String text) {
        story.setText(text);
    }

    public void setStoryTitle(String text) {
        storyTitle.setText(text);
    }
}
