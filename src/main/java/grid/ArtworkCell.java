package grid;

import shape.ArtworkShape;

/** The top-left corner cell showing the puzzle's artwork. */
public class ArtworkCell extends Cell {
    /**
     * Adds nothing to Cell; clicks act only if a listener is set.
     */
    public ArtworkCell(ArtworkShape shape) {
        super(shape);
    }
}
