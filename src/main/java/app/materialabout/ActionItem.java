/*
 * Holds the data for one list row: text, sub text, an optional icon with its vertical alignment,
 * and click and long-click actions. Items are made through `ActionBuilder` or copied with the copy
 * constructor. The static `bind` fills an `ActionViewHolder` from an item. Each text prefers its
 * `CharSequence`, then its resource id, and otherwise hides its view; the icon follows the same
 * rule but only when `showIcon` is set. `bind` also gives the row a themed selectable background
 * only when an action is present. The holder keeps the actions and registers itself as listener
 * only for non-null ones.
 */
package app.materialabout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.adapter.ItemViewHolder;
import res.AppAttr;
import res.AppId;

/** List item with text, sub text, an optional icon and click actions. */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ActionItem extends BaseItem {
    // `bind` shows `text` when non-null, else `textRes` when non-zero, else hides the view; 0
    // means no resource.
    private CharSequence text;
    @StringRes
    private int textRes;
    private CharSequence subText;
    @StringRes
    private int subTextRes;
    // Same precedence as the text: the drawable wins over `iconRes`, and `iconRes` 0 means none.
    private Drawable icon;
    @DrawableRes
    private int iconRes;
    // When false, the icon view is hidden whatever `icon` and `iconRes` hold.
    private boolean showIcon;
    // 0 = top, 1 = center, 2 = bottom
    private int iconGravity;

    // A null action means no listener is installed; with both null the row gets no selectable
    // background.
    private Action onClickAction;
    private Action onLongClickAction;

    // Only `ActionBuilder.build` calls this, so the builder defaults (`showIcon` true,
    // `iconGravity` 1) reach every built item.
    private ActionItem(final ActionBuilder builder) {
        text = builder.text;
        textRes = builder.textRes;
        subText = builder.subText;
        subTextRes = builder.subTextRes;
        icon = builder.icon;
        iconRes = builder.iconRes;
        showIcon = builder.showIcon;
        iconGravity = builder.iconGravity;
        onClickAction = builder.onClickAction;
        onLongClickAction = builder.onLongClickAction;
    }

    // The `BaseItem` constructor first assigns a fresh random uuid, which is then overwritten with
    // the source's, so the copy has the same identity. The drawable and actions are the same
    // object references as in the source.
    public ActionItem(final ActionItem item) {
        uuid = item.getUuid();
        text = item.getText();
        textRes = item.getTextRes();
        subText = item.getSubText();
        subTextRes = item.getSubTextRes();
        icon = item.getIcon();
        iconRes = item.getIconRes();
        showIcon = item.showIcon;
        iconGravity = item.iconGravity;
        onClickAction = item.onClickAction;
        onLongClickAction = item.onLongClickAction;
    }

    // The item view must contain children with ids `AppId.icon`, `AppId.text` and `AppId.subText`,
    // since the holder looks them up by these ids.
    public static ItemViewHolder createViewHolder(final View itemView) {
        return new ActionViewHolder(itemView);
    }

    public static void bind(final ActionViewHolder holder, final ActionItem item,
            final Context context) {
        // Text
        final CharSequence text = item.getText();
        final int textRes = item.getTextRes();
        // Visibility is reset to VISIBLE first so a view hidden by an earlier bind of the same
        // holder shows again when this item has text.
        holder.text.setVisibility(View.VISIBLE);
        if (text != null) {
            holder.text.setText(text);
        } else if (textRes != 0) {
            holder.text.setText(textRes);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // Sub text
        CharSequence subText = item.getSubText();
        int subTextRes = item.getSubTextRes();
        holder.subText.setVisibility(View.VISIBLE);
        if (subText != null) {
            holder.subText.setText(subText);
        } else if (subTextRes != 0) {
            holder.subText.setText(subTextRes);
        } else {
            holder.subText.setVisibility(View.GONE);
        }

        // Icon
        if (item.isShowIcon()) {
            holder.icon.setVisibility(View.VISIBLE);
            Drawable icon = item.getIcon();
            final int iconRes = item.getIconRes();
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else if (iconRes != 0) {
                holder.icon.setImageResource(iconRes);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // The cast requires the icon's parent to be a `LinearLayout`. Gravity is applied even when
        // the icon is hidden. Example: `iconGravity` 2 gives `Gravity.BOTTOM`. Any value outside
        // 0..2 matches no case, so the gravity from the holder's earlier state stays.
        LinearLayout.LayoutParams iconLayoutParams =
                (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
        final int iconGravity = item.getIconGravity();
        switch (iconGravity) {
            case 0:
                iconLayoutParams.gravity = Gravity.TOP;
                break;
            case 1:
                iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case 2:
                iconLayoutParams.gravity = Gravity.BOTTOM;
                break;
        }
        // Setting the params back makes the view lay out again with the changed gravity.
        holder.icon.setLayoutParams(iconLayoutParams);

        // Click and long click
        if (item.getOnClickAction() != null || item.getOnLongClickAction() != null) {
            // Resolves the theme attribute `AppAttr.itemBackground`, following references, and
            // uses its resource id; the else branch's 0 removes any background left by an earlier
            // bind.
            TypedValue selectableItemBackground = new TypedValue();
            context.getTheme().resolveAttribute(AppAttr.itemBackground, selectableItemBackground, true);
            holder.itemView.setBackgroundResource(selectableItemBackground.resourceId);
        } else {
            holder.itemView.setBackgroundResource(0);
        }
        // Each setter replaces the holder's stored action, so a reused holder never keeps the
        // previous item's actions.
        holder.setOnClickAction(item.getOnClickAction());
        holder.setOnLongClickAction(item.getOnLongClickAction());
    }

    @NonNull
    @Override
    public BaseItem clone() {
        // The clone shares the uuid through the copy constructor.
        return new ActionItem(this);
    }

    @NonNull
    @Override
    public String describe() {
        // Concatenates every field into one string; null fields print as "null".
        return "MaterialAboutActionItem{text=" + text + ", textRes=" + textRes +
                ", subText=" + subText + ", subTextRes=" + subTextRes +
                ", icon=" + icon + ", iconRes=" + iconRes + ", showIcon=" + showIcon +
                ", iconGravity=" + iconGravity +
                ", onClickAction=" + onClickAction + ", onLongClickAction=" + onLongClickAction +
                "}";
    }

    @Override
    public int getType() {
        // Type 0 marks action rows; `TitleItem` returns 1.
        return 0;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    public int getIconGravity() {
        return iconGravity;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @Nullable
    public Action getOnClickAction() {
        return onClickAction;
    }

    @Nullable
    public Action getOnLongClickAction() {
        return onLongClickAction;
    }

    @Nullable
    public CharSequence getSubText() {
        return subText;
    }

    @StringRes
    public int getSubTextRes() {
        return subTextRes;
    }

    @Nullable
    public CharSequence getText() {
        return text;
    }

    @StringRes
    public int getTextRes() {
        return textRes;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public static class ActionViewHolder extends ItemViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public final View itemView;
        public final ImageView icon;
        public final TextView text;
        public final TextView subText;

        private Action onClickAction;
        private Action onLongClickAction;

        /**
         * Child views are looked up once here and kept in the final fields.
         */
        ActionViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(AppId.icon);
            text = (TextView) itemView.findViewById(AppId.text);
            subText = (TextView) itemView.findViewById(AppId.subText);
        }

        public void setOnClickAction(@Nullable final Action onClickAction) {
            this.onClickAction = onClickAction;
            // Passing null when there is no action removes a listener left by an earlier bind.
            itemView.setOnClickListener(onClickAction != null ? this : null);
        }

        public void setOnLongClickAction(@Nullable final Action onLongClickAction) {
            this.onLongClickAction = onLongClickAction;
            itemView.setOnLongClickListener(onLongClickAction != null ? this : null);
        }

        @Override
        public void onClick(View v) {
            if (onClickAction != null) onClickAction.execute();
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so no click follows; false lets the event go
            // on when no action is set.
            if (onLongClickAction != null) {
                onLongClickAction.execute();
                return true;
            } else {
                return false;
            }
        }
    }

    // Each text or icon setter clears the other form of the same field, so the last call between,
    // say, `setText` and `setTextRes` decides what is shown.
    @SuppressWarnings("unused")
    public static class ActionBuilder {
        private CharSequence text;
        @StringRes
        private int textRes;
        private CharSequence subText;
        @StringRes
        private int subTextRes;
        private Drawable icon;
        @DrawableRes
        private int iconRes;
        private boolean showIcon;
        private int iconGravity;

        Action onClickAction;
        Action onLongClickAction;

        /**
         * Defaults: no text, sub text or icon, icon shown when present, and `iconGravity` 1, which
         * `bind` maps to center-vertical.
         */
        public ActionBuilder() {
            text = null;
            textRes = 0;
            subText = null;
            subTextRes = 0;
            icon = null;
            iconRes = 0;
            showIcon = true;
            iconGravity = 1;

            onClickAction = null;
            onLongClickAction = null;
        }

        public ActionItem build() {
            return new ActionItem(this);
        }

        public ActionBuilder setIconRes(@DrawableRes final int res) {
            // The drawable is cleared so this resource is not shadowed by an earlier drawable.
            icon = null;
            iconRes = res;
            return this;
        }

        public ActionBuilder setOnClickAction(@Nullable final Action onClickAction) {
            this.onClickAction = onClickAction;
            return this;
        }

        public ActionBuilder setSubText(@Nullable final CharSequence subText) {
            this.subText = subText;
            subTextRes = 0;
            return this;
        }

        /**
         * Parses the string as HTML, using `FROM_HTML_MODE_LEGACY` on API 24 and later and the
         * one-argument form before that. The styled result is stored as `subText`, and
         * `subTextRes` is cleared.
         */
        public ActionBuilder setSubTextHtml(@Nullable final String subText) {
            this.subText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(subText, Html.FROM_HTML_MODE_LEGACY) :
                    Html.fromHtml(subText);
            subTextRes = 0;
            return this;
        }

        public ActionBuilder setTextRes(@StringRes final int textRes) {
            this.textRes = textRes;
            text = null;
            return this;
        }

        public ActionBuilder setText(@Nullable final CharSequence text) {
            // `textRes` is cleared, so a null argument leaves no text and `bind` hides the text
            // view.
            this.textRes = 0;
            this.text = text;
            return this;
        }
    }
}
