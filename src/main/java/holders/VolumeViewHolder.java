/*
 * Binds one volume row of a RecyclerView list: title, description, price status, correct text,
 * progress count and icon, each found once by id. Every setter writes a single view. setStatus,
 * setCorrectText and setCountText hide their view with GONE when given null.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.solvodor.logicproblems.R;

/**
 * One volume row; the promotion row uses it too and has none of these views.
 */
public class VolumeViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final TextView description;
    private final TextView status;
    private final TextView correct;
    private final TextView count;
    private final ImageView icon;

    public VolumeViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        status = view.findViewById(R.id.status);
        correct = view.findViewById(R.id.correct);
        count = view.findViewById(R.id.count);
        icon = view.findViewById(R.id.icon);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    /**
     * A price marks a volume that is not owned; null hides the price.
     */
    public void setStatus(String price, String volumeTitle) {
        status.setText(price);
        // For a title "Volume 2" and a price "$1.99", the status is read out as "Volume 2 $1.99".
        // With no price, the description is cleared together with the text.
        status.setContentDescription(price == null ? null : volumeTitle + " " + price);
        status.setVisibility(price == null ? View.GONE : View.VISIBLE);
    }

    public void setCorrectText(String text) {
        correct.setText(text);
        correct.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void clearProgress() {
        count.setText(null);
        count.setVisibility(View.GONE);
    }

    public void setCountText(String text) {
        count.setText(text);
        // Only a null text changes visibility here, so a count hidden earlier stays hidden after
        // new text until setCountVisible(true) runs.
        if (text == null) {
            count.setVisibility(View.GONE);
        }
    }

    public void setCountVisible(boolean visible) {
        count.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(@DrawableRes int iconRes, String contentDescription) {
        icon.setImageResource(iconRes);
        icon.setContentDescription(contentDescription);
    }

    public void setSelected(boolean selected) {
        // Uses the item view's selected state, where puzzle rows use activated.
        itemView.setSelected(selected);
    }
}
