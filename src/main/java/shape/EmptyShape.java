package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/** A cell past the staircase edge: draws nothing. */
public class EmptyShape extends CellShape {
    /**
     * The context is not kept here; only the bounds are stored.
     */
    public EmptyShape(Context context, RectF bounds) {
        super(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
