/*
 * Holds the layout ids ObvoLinView uses for its order spinner's selected item and its dropdown
 * rows.
 */
package obvolin.ui;

public final class ObvoLinLayouts {
    public static final int DROPDOWN_LAYOUT = 2131492916;
    public static final int ITEM_LAYOUT = 2131492917;
}
