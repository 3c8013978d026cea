/*
 * Carries a grid view's instance state through a Parcel so that it survives recreation.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because a Parcel stores no field names. The framework rebuilds the object through CREATOR.
 * fromParcelable and toParcelable only cast between the two types.
 */
package board;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The grid view's saved state: highlighted cells, highlighted and marked headers, two-boxes flag. */
public class GridState implements Parcelable {
    /**
     * The parent view's own saved state; it is written first and read first.
     */
    private Parcelable superState;
    private List<Integer> highlightedCells;
    private String highlightedRow;
    private String highlightedColumn;
    private String markedRow;
    private String markedColumn;
    private boolean twoBoxesApplied;

    public GridState() {
    }

    private GridState(Parcel in) {
        superState = in.readParcelable(GridState.class.getClassLoader());
        // The list is created before reading, so a restored state always has a list, even if null
        // was written. A freshly constructed state has null.
        highlightedCells = new ArrayList<>();
        in.readList(highlightedCells, Integer.class.getClassLoader());
        highlightedRow = in.readString();
        highlightedColumn = in.readString();
        markedRow = in.readString();
        markedColumn = in.readString();
        // The flag travels as an int, where 1 means true and anything else means false.
        twoBoxesApplied = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);
        out.writeList(highlightedCells);
        out.writeString(highlightedRow);
        out.writeString(highlightedColumn);
        out.writeString(markedRow);
        out.writeString(markedColumn);
        out.writeInt(twoBoxesApplied ? 1 : 0);
    }

    public static final Parcelable.Creator<GridState> CREATOR = new Parcelable.Creator<GridState>() {
        @Override
        public GridState createFromParcel(Parcel in) {
            return new GridState(in);
        }

        @Override
        public GridState[] newArray(int size) {
            return new GridState[size];
        }
    };

    public static GridState fromParcelable(Parcelable state) {
        // Throws ClassCastException when given a Parcelable of another type.
        return (GridState) state;
    }

    public static Parcelable toParcelable(GridState state) {
        return state;
    }

    public Parcelable getSuperState() {
        return superState;
    }

    public void setSuperState(Parcelable superState) {
        this.superState = superState;
    }

    public List<Integer> getHighlightedCells() {
        return highlightedCells;
    }

    public void setHighlightedCells(List<Integer> highlightedCells) {
        this.highlightedCells = highlightedCells;
    }

    public String getHighlightedRow() {
        return highlightedRow;
    }

    public void setHighlightedRow(String highlightedRow) {
        this.highlightedRow = highlightedRow;
    }

    public String getHighlightedColumn() {
        return highlightedColumn;
    }

    public void setHighlightedColumn(String highlightedColumn) {
        this.highlightedColumn = highlightedColumn;
    }

    public String getMarkedRow() {
        return markedRow;
    }

    public void setMarkedRow(String markedRow) {
        this.markedRow = markedRow;
    }

    public String getMarkedColumn() {
        return markedColumn;
    }

    public void setMarkedColumn(String markedColumn) {
        this.markedColumn = markedColumn;
    }

    public boolean isTwoBoxesApplied() {
        return twoBoxesApplied;
    }

    public void setTwoBoxesApplied(boolean twoBoxesApplied) {
        this.twoBoxesApplied = twoBoxesApplied;
    }
}
