/*
 * Sets up the action bar for each screen in onPostCreate, when the layout already exists.
 * Subclasses override getScreenTitle and hasParentScreen to choose the title and whether Up is
 * shown. Up finishes the screen only when hasParentScreen is true; every other item goes to the
 * framework.
 */
package base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Common screen base: action-bar title from getScreenTitle(), Up when hasParentScreen().
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Does nothing here; subclasses that can reload their views override it.
     */
    public void refreshContent() {
    }

    protected boolean isRefreshBlocked() {
        // A screen that is finishing reports refreshes as blocked.
        return isFinishing();
    }

    public String getScreenTitle() {
        return String.valueOf(getTitle());
    }

    public boolean hasParentScreen() {
        return false;
    }

    public int getPackId() {
        return -1;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isFinishing()) {
            actionBar.setTitle(getScreenTitle());
            actionBar.setDisplayHomeAsUpEnabled(hasParentScreen());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && hasParentScreen()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
