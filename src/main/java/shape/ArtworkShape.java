/*
 * Draws the grid's corner cell with a drawable picked once when built: the named artwork, or else
 * the default logo. It is stretched to the cell bounds on each draw.
 */
package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.solvodor.logicproblems.R;

import app.puzzle.DrawableLoader;

/** The grid's corner: the puzzle's artwork drawable, or the default logo when it has none. */
public class ArtworkShape extends CellShape {
    private final Drawable drawable;

    public ArtworkShape(Context context, RectF bounds, String drawableName) {
        super(bounds);
        Drawable art = DrawableLoader.loadDrawable(context, drawableName);
        drawable = art != null ? art : ContextCompat.getDrawable(context, R.drawable.ic_default_puzzle_logo);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            Rect rect = new Rect();
            // Drawable bounds are whole pixels, so each edge is rounded: a left of 10.4 and a
            // right of 20.6 become 10 and 21.
            bounds.round(rect);
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }
}
