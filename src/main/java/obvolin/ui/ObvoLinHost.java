package obvolin.ui;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * Supplies the resources, text and callbacks that ObvoLinView shows; resource getters must return
 * ids of the annotated type.
 */
public interface ObvoLinHost {
    @ArrayRes
    int getOrderOptions();
    boolean shouldRefresh();
    String getDifficulty();
    String getScore();
    /**
     * Must be a valid index into the getOrderOptions array.
     */
    int getSelectedOrder();
    String getTotal();
    @ColorRes
    int getDescriptionColor();
    @ColorRes
    int getButtonColor();
    @DrawableRes
    int getIcon();

    void onOrderSelected(int position);
    void onActionClicked();
}
