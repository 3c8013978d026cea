/*
 * Holds a clue's text, fixed when built, and a done flag that can be flipped afterwards.
 */
package items;

/** A clue row that can be marked done. */
public class ToggleItem {
    private final String text;
    private boolean checked;

    public ToggleItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
