/*
 * Mirrors a header's highlight and selection flags into the LabelShape that draws them, and holds
 * a code for its list and item. A header counts as marked only while both flags are set.
 */
package grid;

import shape.LabelShape;

/** A row or column header; its label is the item code, e.g. "C2". */
public class LineHeader extends Cell {
    private final LabelShape label;
    private final int position;
    private final boolean horizontal;
    private String code;
    private boolean highlighted;
    private boolean selected;

    public LineHeader(LabelShape label, int position, boolean horizontal) {
        super(label);
        this.label = label;
        this.position = position;
        this.horizontal = horizontal;
    }

    public void setLabelIndex(int list, int item) {
        // List 2 and item 1 give 'C' and 2, so "C2"; starting from a String makes the char and the
        // number concatenate instead of adding as ints.
        code = "" + (char) ('A' + list) + (item + 1);
    }

    public String getLabel() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        label.setHighlighted(highlighted);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        label.setSelected(selected);
    }

    public boolean isMarked() {
        return selected && highlighted;
    }
}
