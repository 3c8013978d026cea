/*
 * Holds the data for a title row: text, description, icon and click actions, built through
 * `TitleBuilder` or copied with the copy constructor. The static `bind` fills a `TitleViewHolder`
 * with the same text-before-resource precedence as action rows, and hides a text view when neither
 * form is set. Unlike action rows, the icon is never hidden. The holder's setters install the
 * holder as listener for non-null actions. For null ones they only mark the view non-clickable,
 * and since `onClick` checks the stored action, nothing runs.
 */
package app.materialabout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.adapter.ItemViewHolder;
import res.AppAttr;
import res.AppId;

/** Title item with text, description and an icon. */
public class TitleItem extends BaseItem {
    /**
     * `bind` shows `text` when non-null, else `textRes` when non-zero, else hides the view.
     */
    private CharSequence text;
    @StringRes
    private int textRes;
    /**
     * The description is shown in the view with id `AppId.desc`, held as `subText` in the holder,
     * with the same precedence as the text.
     */
    private CharSequence desc;
    @StringRes
    private int descRes;
    private Drawable icon;
    @DrawableRes
    private int iconRes;

    private Action onClickAction;
    private Action onLongClickAction;

    /**
     * Only `TitleBuilder.build` calls this.
     */
    private TitleItem(final TitleBuilder builder) {
        text = builder.text;
        textRes = builder.textRes;
        desc = builder.desc;
        descRes = builder.descRes;
        icon = builder.icon;
        iconRes = builder.iconRes;
        onClickAction = builder.onClickAction;
        onLongClickAction = builder.onLongClickAction;
    }

    /**
     * The random uuid from the `BaseItem` constructor is replaced by the source's, so the copy has
     * the same identity; the drawable and actions are shared references.
     */
    public TitleItem(final TitleItem item) {
        uuid = item.getUuid();
        text = item.getText();
        textRes = item.getTextRes();
        desc = item.getDesc();
        descRes = item.getDescRes();
        icon = item.getIcon();
        iconRes = item.getIconRes();
        onClickAction = item.getOnClickAction();
        onLongClickAction = item.getOnLongClickAction();
    }

    public static ItemViewHolder createViewHolder(final View itemView) {
        return new TitleViewHolder(itemView);
    }

    public static void bind(final TitleViewHolder holder, final TitleItem item,
            final Context context) {
        // Text
        final CharSequence text = item.getText();
        final int textRes = item.getTextRes();
        // Reset to VISIBLE first so a view hidden by an earlier bind of the same holder shows
        // again.
        holder.text.setVisibility(View.VISIBLE);
        if (text != null) {
            holder.text.setText(text);
        } else if (textRes != 0) {
            holder.text.setText(textRes);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // Desc
        CharSequence desc = item.getDesc();
        int descRes = item.getDescRes();
        holder.subText.setVisibility(View.VISIBLE);
        if (desc != null) {
            holder.subText.setText(desc);
        } else if (descRes != 0) {
            holder.subText.setText(descRes);
        } else {
            holder.subText.setVisibility(View.GONE);
        }

        // Icon
        Drawable icon = item.getIcon();
        final int iconRes = item.getIconRes();
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
        }

        // Click, and long click
        if (item.getOnClickAction() != null || item.getOnLongClickAction() != null) {
            TypedValue selectableItemBackground = new TypedValue();
            context.getTheme().resolveAttribute(AppAttr.itemBackground, selectableItemBackground, true);
            holder.itemView.setBackgroundResource(selectableItemBackground.resourceId);
        } else {
            holder.itemView.setBackgroundResource(0);
        }
        holder.setOnClickAction(item.getOnClickAction());
        holder.setOnLongClickAction(item.getOnLongClickAction());
    }

    @NonNull
    @Override
    public String describe() {
        return "MaterialAboutTitleItem{text=" + text + ", textRes=" + textRes +
                ", desc=" + desc + ", descRes=" + descRes +
                ", icon=" + icon + ", iconRes=" + iconRes +
                ", onClickAction=" + onClickAction + ", onLongClickAction=" + onLongClickAction +
                "}";
    }

    @Override
    public int getType() {
        // Type 1 marks title rows; `ActionItem` returns 0.
        return 1;
    }

    @NonNull
    @Override
    public TitleItem clone() {
        // The return type narrows to `TitleItem`, and the clone keeps the same uuid.
        return new TitleItem(this);
    }

    @Nullable
    public CharSequence getDesc() {
        return desc;
    }

    @StringRes
    public int getDescRes() {
        return descRes;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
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
    public CharSequence getText() {
        return text;
    }

    @StringRes
    public int getTextRes() {
        return textRes;
    }

    public static class TitleViewHolder extends ItemViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public final View itemView;
        public final ImageView icon;
        public final TextView text;
        public final TextView subText;

        private Action onClickAction;
        private Action onLongClickAction;

        TitleViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(AppId.icon);
            text = (TextView) itemView.findViewById(AppId.text);
            // The description view is looked up by `AppId.desc` but kept in a field named
            // `subText`.
            subText = (TextView) itemView.findViewById(AppId.desc);
        }

        public void setOnClickAction(@Nullable final Action onClickAction) {
            this.onClickAction = onClickAction;
            // With a null action the view is only made non-clickable. A listener from an earlier
            // bind stays attached, but `onClick` then finds no stored action and does nothing. A
            // later non-null action makes the view clickable again through `setOnClickListener`.
            if (onClickAction != null) itemView.setOnClickListener(this);
            else itemView.setClickable(false);
        }

        public void setOnLongClickAction(@Nullable final Action onLongClickAction) {
            this.onLongClickAction = onLongClickAction;
            // Same pattern as the click setter: a null action only clears long-clickability.
            if (onLongClickAction != null) itemView.setOnLongClickListener(this);
            else itemView.setLongClickable(false);
        }

        @Override
        public void onClick(View v) {
            if (onClickAction != null) onClickAction.execute();
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press; false lets the event continue when no action
            // is set.
            if (onLongClickAction != null) {
                onLongClickAction.execute();
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressWarnings("unused")
    public static class TitleBuilder {
        private CharSequence text;
        @StringRes
        private int textRes;
        private CharSequence desc;
        @StringRes
        private int descRes;
        private Drawable icon;
        @DrawableRes
        private int iconRes;

        Action onClickAction;
        Action onLongClickAction;

        /**
         * Defaults: no text, description or icon, and no actions.
         */
        public TitleBuilder() {
            text = null;
            textRes = 0;
            desc = null;
            descRes = 0;
            icon = null;
            iconRes = 0;

            onClickAction = null;
            onLongClickAction = null;
        }

        public TitleItem build() {
            return new TitleItem(this);
        }

        public TitleBuilder setIconRes(@DrawableRes final int res) {
            // The drawable is cleared so the resource id decides the icon.
            icon = null;
            iconRes = res;
            return this;
        }

        public TitleBuilder setText(@Nullable final CharSequence text) {
            this.text = text;
            // `textRes` is cleared so this text wins in `bind`, even when null, which then hides
            // the view.
            textRes = 0;
            return this;
        }
    }
}
