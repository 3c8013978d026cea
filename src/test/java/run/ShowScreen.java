/*
 * Starts a Robolectric application, opens one activity with extras taken from system properties,
 * and prints its visible screen as text. show builds the intent and drives the activity through
 * setup, then lets queued main-thread work finish. print walks the window's view tree depth first,
 * and a showing dialog is printed after the window. items turns the menus of title and tab bars
 * into one line each. The output goes to standard out and nothing is asserted.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (not a test; surefire runs it only when named):
 * mvn -q test -Dtest=ShowScreen [-Dactivity=full.class.Name] [-Dextras=key=value,...]
 * launches the launcher activity, the hub (or the one named, with int/boolean/string extras) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a device, unbinding a service does not call onServiceDisconnected (Robolectric's default does).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // The hub is the app's launcher; VolumeActivity, the second launcher entry, is named like any other.
        String name = System.getProperty("activity", "com.solvodor.core.AtriumActivity");
        Intent intent = new Intent().setClassName(context, name);
        // An unset property gives one empty pair, which the length check skips. Each value is
        // split only at its first '=', so "title=a=b" keeps "a=b". Example:
        // "default_position=2,daily=true,name=x" adds int 2, boolean true and the string "x".
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            // The digit test accepts any length, so a number outside int range fails the run with
            // NumberFormatException from parseInt.
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        // Class.forName throws if the name is not on the classpath. setup drives the activity
        // through create, start, resume and visible before anything is printed.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Runs tasks the activity posted to the main looper during setup, so views filled in later
        // appear in the dump.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder(name).append('\n');
        print(activity.getWindow().getDecorView(), out);
        // getLatestDialog returns null when no dialog was made. A dialog that was dismissed is
        // skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), out.append("[dialog]\n"));
        System.out.print(out);
    }

    /**
     * Views that are not VISIBLE are cut off together with their whole subtree. Toolbars and
     * bottom navigation print one summary line and return, so their inner text views are not
     * printed a second time.
     */
    public static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            out.append("[title bar] ").append(toolbar.getTitle()).append(items(toolbar.getMenu())).append('\n');
            return;
        }
        if (view instanceof BottomNavigationView) {
            out.append("[tab bar]").append(items(((BottomNavigationView) view).getMenu())).append('\n');
            return;
        }
        // Not followed by return: WebView is a ViewGroup, so its children are still walked below.
        if (view instanceof WebView) out.append("[web] ").append(((WebView) view).getUrl()).append('\n');
        // Buttons are TextViews too, so their labels print. Empty text is skipped, and activated
        // views get " (selected)".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(view.isActivated() ? " (selected)" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), out);
        }
    }

    static String items(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Example: items Home (checked and checkable) and Settings give " | Home *, Settings".
            // An item without a title falls back to its content description.
            s.append(i == 0 ? " | " : ", ").append(menu.getItem(i).getTitle() != null ? menu.getItem(i).getTitle() : menu.getItem(i).getContentDescription());
            if (menu.getItem(i).isChecked() && menu.getItem(i).isCheckable()) s.append(" *");
        }
        return s.toString();
    }
}
