package listener;

/** Grid events: solved by the player, a full but wrong board, a change, an automatic solve. */
public interface CompleteListener {
    void onSolved();

    void onNotYetCorrect();

    void onChanged();

    /**
     * Optional; implementers that ignore automatic solves need not override it.
     */
    default void onSolvedAutomatically() {
    }
}
