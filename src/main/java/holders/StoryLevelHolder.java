/*
 * Binds one level row of a RecyclerView list: a label, a status icon and a badge, each found once
 * by id. The status view serves both the solved and the started icon, so whichever of showSolved
 * or setStarted runs last decides what it shows.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvodor.logicproblems.R;

public class StoryLevelHolder extends RecyclerView.ViewHolder {
    private final TextView label;
    private final ImageView status;
    private final ImageView badge;

    public StoryLevelHolder(View view) {
        super(view);
        label = view.findViewById(R.id.title);
        status = view.findViewById(R.id.status);
        badge = view.findViewById(R.id.badge);
    }

    public void setBadgeVisibility(int visibility) {
        badge.setVisibility(visibility);
    }

    public void showSolved() {
        status.setImageResource(R.drawable.ic_puzzle_solved);
        status.setVisibility(View.VISIBLE);
    }

    public void setStarted(boolean started) {
        status.setImageResource(R.drawable.ic_puzzle_started);
        // When not started, the icon is hidden but still takes its space.
        status.setVisibility(started ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
