/*
 * Callback that a Cell runs from click() once one has been set.
 */
package listener;

public interface CellClickListener {
    void onClick();
}
