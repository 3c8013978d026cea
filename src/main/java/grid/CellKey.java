package grid;

import shape.BoxShape;

/**
 * A playable cell at cells[row][column] (first and second array index), with an id indexing
 * GameState.cells and a state: 0 empty, 1 cross, 2 circle.
 */
public class CellKey extends Cell {
    private final BoxShape box;
    private final int row;
    private final int column;
    /**
     * Zero until setId is called.
     */
    private int id;
    private int state;

    public CellKey(BoxShape box, int row, int column) {
        super(box);
        this.box = box;
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    /**
     * Keeps the shape in step, so getState matches what is drawn; set state here, not on the box.
     */
    public void setState(int state) {
        this.state = state;
        box.setState(state);
    }

    /**
     * Highlight and correction are held only by the shape; there are no getters.
     */
    public void setHighlighted(boolean highlighted) {
        box.setHighlighted(highlighted);
    }

    public void setCorrected(boolean corrected) {
        box.setCorrected(corrected);
    }
}
