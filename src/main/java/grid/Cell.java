package grid;

import listener.CellClickListener;
import shape.CellShape;

/** A grid cell: its shape, and a click listener run by click(). */
public class Cell {
    private final CellShape shape;
    /**
     * Optional; click() does nothing until one is set.
     */
    private CellClickListener clickListener;

    public Cell(CellShape shape) {
        this.shape = shape;
    }

    public CellShape getShape() {
        return shape;
    }

    /**
     * Passing null removes the listener.
     */
    public void setClickListener(CellClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void click() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }
}
