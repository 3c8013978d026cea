/*
 * Shows a scrollable text message inside a container view and keeps it across activity recreation
 * through a Bundle. bind must run before the other methods, as each of them uses the bound views;
 * saveState stores the text only when it is non-empty, and restoreState shows it again only then.
 */
package app.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class NotificationView {
  private static final String NOTIFICATION_TEXT = "NOTIFICATION_TEXT";

  private View container;
  private TextView textView;

  public void hide() {
    // Clearing the text makes saveState skip it, so a hidden notification is not shown again after
    // restore.
    textView.setText("");
    container.setVisibility(View.GONE);
  }

  public void bind(final View container, final TextView textView) {
    this.container = container;
    this.textView = textView;

    textView.setMovementMethod( new ScrollingMovementMethod() );
  }

  public void restoreState(final Bundle savedInstanceState) {
    String text = savedInstanceState.getString(NOTIFICATION_TEXT, "");

    if (!TextUtils.isEmpty(text)) {
      show(text);
    }
  }

  public void saveState(final Bundle outState) {
    String text = textView.getText().toString();

    if (!TextUtils.isEmpty(text)) {
      outState.putString(NOTIFICATION_TEXT, text);
    }
  }

  public void show(final String text) {
    textView.setText(text);
    container.setVisibility(View.VISIBLE);
  }
}
