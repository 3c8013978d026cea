package grid;

import shape.EmptyShape;

/** A cell past the staircase edge. */
public class EmptyCell extends Cell {
    /**
     * Adds nothing to Cell; clicks act only if a listener is set.
     */
    public EmptyCell(EmptyShape shape) {
        super(shape);
    }
}
