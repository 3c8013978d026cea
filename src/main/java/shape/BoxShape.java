/*
 * Draws a playable cell from three fields its owner sets. The state selects no mark, a cross or a
 * circle, while the highlight and corrected flags pick the background, with highlight winning.
 * Colours, inset and stroke width are worked out again from the bounds on every draw.
 */
package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.solvodor.logicproblems.R;

/** A playable cell: empty, cross (1) or circle (2), with highlight and corrected backgrounds. */
public class BoxShape extends CellShape {
    private final Paint fill = new Paint();
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Context context;
    private int state;
    private boolean highlighted;
    private boolean corrected;

    public BoxShape(Context context, RectF bounds) {
        super(bounds);
        this.context = context;
        mark.setStyle(Paint.Style.STROKE);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCorrected(boolean corrected) {
        this.corrected = corrected;
    }

    @Override
    public void draw(Canvas canvas) {
        fill.setColor(ContextCompat.getColor(context, highlighted ? R.color.grid_cell_highlight
                : corrected ? R.color.grid_cell_corrected : R.color.grid_cell_background));
        canvas.drawRect(bounds, fill);
        // For a 48 px cell the inset is 12 and the stroke 4; cells narrower than 12 px keep a
        // stroke of 1.
        float inset = bounds.width() / 4;
        mark.setStrokeWidth(Math.max(1, bounds.width() / 12));
        if (state == 1) {
            mark.setColor(ContextCompat.getColor(context, R.color.grid_cross));
            canvas.drawLine(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, mark);
            canvas.drawLine(bounds.right - inset, bounds.top + inset, bounds.left + inset, bounds.bottom - inset, mark);
        } else if (state == 2) {
            mark.setColor(ContextCompat.getColor(context, R.color.grid_circle));
            // For a 48 px cell the radius is 24 - 6 = 18, leaving half the inset, 6 px, between
            // the circle and each edge.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2 - inset / 2, mark);
        }
    }
}
