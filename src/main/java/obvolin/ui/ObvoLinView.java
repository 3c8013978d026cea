/*
 * Connects the host's order options, description, icon and action button on an activity screen,
 * and keeps the chosen order in private shared preferences. bind looks up the views, fills the
 * spinner from the host's string array and restores the saved position. It then listens for
 * changes, saving each one and forwarding it to the host. refresh asks the host whether to redraw
 * and, if so, rebuilds the description, icon and spinner selection from host values. A warning
 * flag sends button clicks to an alert dialog instead of the host callback.
 */
package obvolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Binds a spinner, description, icon and action button to a ObvoLinHost; bind must run before any
 * other method, since they all use the views it looks up.
 */
public final class ObvoLinView {
    private ImageView iconView;
    private TextView descriptionView;
    private AppCompatButton actionButton;
    private AppCompatSpinner orderSpinner;
    private View container;
    private ObvoLinHost host;
    private ArrayAdapter<String> orderAdapter;
    private AdapterView.OnItemSelectedListener orderListener;
    /**
     * When true, the action button shows the warning dialog instead of calling onActionClicked.
     */
    private boolean hasWarning;

    public void setup(Activity activity) {
        // Only valid when the activity itself implements ObvoLinHost; otherwise the cast throws
        // ClassCastException.
        bind(activity, (ObvoLinHost) activity);
    }

    public void bind(final Activity activity, ObvoLinHost host) {
        this.host = host;
        container = activity.findViewById(ObvoLinIds.CONTAINER);
        orderSpinner = activity.findViewById(ObvoLinIds.ORDER_SPINNER);
        iconView = activity.findViewById(ObvoLinIds.ICON);

        orderAdapter = new ArrayAdapter<String>(activity, ObvoLinLayouts.ITEM_LAYOUT);
        // getOrderOptions must name a string array; its entries become the spinner rows in order.
        orderAdapter.addAll(activity.getResources().getStringArray(host.getOrderOptions()));
        orderAdapter.setDropDownViewResource(ObvoLinLayouts.DROPDOWN_LAYOUT);
        orderSpinner.setAdapter(orderAdapter);

        // Restores the saved position before the listener below is attached.
        loadOrderPref();
        orderListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is persisted first, then passed to the host.
                saveOrderPref(position);
                ObvoLinView.this.host.onOrderSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        orderSpinner.setOnItemSelectedListener(orderListener);

        descriptionView = activity.findViewById(ObvoLinIds.DESCRIPTION);
        descriptionView.setTextColor(resolveColor(activity, host.getDescriptionColor()));
        actionButton = activity.findViewById(ObvoLinIds.ACTION_BUTTON);
        // The button background must be a LayerDrawable holding the BUTTON_LAYER layer, or this
        // cast or the call chain below throws; SRC_IN tints only that layer's current drawable
        // with the host color.
        LayerDrawable drawable = (LayerDrawable) actionButton.getBackground();
        drawable.findDrawableByLayerId(ObvoLinIds.BUTTON_LAYER)
                .getCurrent()
                .setColorFilter(resolveColor(activity, host.getButtonColor()), PorterDuff.Mode.SRC_IN);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so setHasWarning takes effect without rebinding.
                if (hasWarning) {
                    showWarning(activity);
                } else {
                    ObvoLinView.this.host.onActionClicked();
                }
            }
        });
    }

    public void setHasWarning(boolean hasWarning) {
        this.hasWarning = hasWarning;
    }

    public void setBackgroundRes(@DrawableRes int resolveRes) {
        container.setBackgroundResource(resolveRes);
    }

    public void setButtonTextColor(@ColorRes int color) {
        actionButton.setTextColor(resolveColor(actionButton.getContext(), color));
    }

    public void refresh() {
        if (host.shouldRefresh()) {
            updateDescription();
        }
    }

    @ColorInt
    private int resolveColor(Context context, @ColorRes int color) {
        // Context.getColor exists from API 23; older versions fall back to the deprecated
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(color);
        }
    }

    private void loadOrderPref() {
        SharedPreferences prefs = container.getContext().getSharedPreferences("com.solvodor.obvolin.OBVOLIN_PREFS", Context.MODE_PRIVATE);
        // With no saved value, the first option, position 0, is selected.
        int value = prefs.getInt("ORDER_PREF", 0);
        orderSpinner.setSelection(value);
    }

    private void saveOrderPref(int position) {
        SharedPreferences prefs = container.getContext().getSharedPreferences("com.solvodor.obvolin.OBVOLIN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ORDER_PREF", position);
        // apply writes asynchronously rather than blocking the selection callback.
        editor.apply();
    }

    private void syncSpinner() {
        // The listener is cleared while the host's position is set and restored afterwards;
        // passing false sets the position without animation.
        orderSpinner.setOnItemSelectedListener(null);
        orderSpinner.setSelection(host.getSelectedOrder(), false);
        orderSpinner.setOnItemSelectedListener(orderListener);
    }

    private void updateDescription() {
        Context context = descriptionView.getContext();
        String difficulty = host.getDifficulty();
        String score = host.getScore();
        String total = host.getTotal();
        // The third argument is ", " plus the difficulty, or empty: score "3", total "10" and
        // difficulty "Hard" pass ", Hard", while an empty difficulty passes "", so no stray comma
        // appears.
        String description = context.getString(ObvoLinStrings.DESCRIPTION_FORMAT, score, total,
                TextUtils.isEmpty(difficulty) ? "" : ", " + difficulty);
        // The formatted string is parsed as HTML, so markup in the format resource is rendered.
        descriptionView.setText(Html.fromHtml(description));
        iconView.setImageResource(host.getIcon());
        syncSpinner();
    }

    private void showWarning(Activity activity) {
        // A single OK button with no listener only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(ObvoLinStrings.TITLE_RES)
                .setMessage(ObvoLinStrings.MESSAGE_RES)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
