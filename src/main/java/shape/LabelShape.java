/*
 * Draws a header cell: the background is chosen by highlight first, then selection, then the
 * default, and the label is centred over it, trimmed from its end to fit. Column headers are
 * turned a quarter turn, so size and fit use swapped sides.
 */
package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.solvodor.logicproblems.R;

/** A header label; column headers draw their text vertically. */
public class LabelShape extends CellShape {
    private final Paint fill = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Context context;
    private final String label;
    private final boolean isColumnHeader;
    private boolean highlighted;
    private boolean selected;

    public LabelShape(Context context, RectF bounds, String label, boolean isColumnHeader) {
        super(bounds);
        this.context = context;
        this.label = label;
        this.isColumnHeader = isColumnHeader;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void draw(Canvas canvas) {
        fill.setColor(ContextCompat.getColor(context, highlighted ? R.color.grid_header_highlight
                : selected ? R.color.grid_header_selected : R.color.grid_header_background));
        canvas.drawRect(bounds, fill);
        text.setColor(ContextCompat.getColor(context, R.color.grid_header_text));
        float across = isColumnHeader ? bounds.width() : bounds.height();
        float along = isColumnHeader ? bounds.height() : bounds.width();
        text.setTextSize(across * 0.6f);
        String shown = label;
        // On a 40 px long side, characters drop until the text measures at most 36 px, but one
        // character always stays, even if it is wider.
        while (shown.length() > 1 && text.measureText(shown) > along * 0.9f) {
            shown = shown.substring(0, shown.length() - 1);
        }
        canvas.save();
        if (isColumnHeader) {
            // Turning about the centre keeps that point fixed, so the same centred coordinates
            // serve both orientations; restore undoes the turn.
            canvas.rotate(-90, bounds.centerX(), bounds.centerY());
        }
        canvas.drawText(shown, bounds.centerX() - text.measureText(shown) / 2,
                bounds.centerY() - (text.descent() + text.ascent()) / 2, text);
        canvas.restore();
    }
}
