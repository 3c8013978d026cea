/*
 * Holds the bounds given at construction, which getBounds returns as the same object, and leaves
 * drawing to subclasses.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/** A grid cell's bounds and drawing. */
public abstract class CellShape {
    protected final RectF bounds;

    protected CellShape(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public abstract void draw(Canvas canvas);
}
