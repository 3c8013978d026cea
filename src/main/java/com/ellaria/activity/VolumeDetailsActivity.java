/*
 * Shows the details of one logic pack in a VolumeDetailsFragment and picks the pack by an int id
 * passed as the "default_position" extra. start puts the id there. onCreate reads it, looks up the
 * pack and hands the same id to the fragment, and it finishes at once when the extra is absent. A
 * flag set in onPause makes the next onResume refresh the fragment and the options menu.
 */
package com.ellaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.puzzle.Logger;

import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;

import base.BaseActivity;

import volume.VolumeDetailsFragment;

public class VolumeDetailsActivity extends BaseActivity {
    private LogicPack logicPack;
    private View parentView;
    private VolumeDetailsFragment detailsFragment;
    private boolean pendingRefresh;


    /**
     * Callers open the screen through this method so that the id lands under the key that onCreate
     * reads.
     */
    public static void start(Activity context, int volumeId) {
        Intent intent = new Intent(context, VolumeDetailsActivity.class);
        intent.putExtra("default_position", volumeId);
        context.startActivity(intent);
    }


    @Override
    public void refreshContent() {
        // Does nothing while BaseActivity reports refreshes as blocked, or before onCreate has
        // created the fragment.
        if (isRefreshBlocked()) {
            return;
        }

        if (detailsFragment != null) {
            detailsFragment.refresh();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedData) {
        super.onCreate(savedData);
        parentView = findViewById(R.id.parent_volume_details_screen);
        final Intent intent = getIntent();
        // -1 is the fallback when the extra is missing, and it leads to finish before any content
        // is set.
        final int volumeId = intent.getIntExtra("default_position", -1);

        if (volumeId == -1) {
            finish();
            return;
        }

        logicPack = LogicPacks.getCollection().getPack(volumeId);

        setContentView(R.layout.volume_details_screen_layout);

        detailsFragment = new VolumeDetailsFragment();
        // An Intent is used only to build the Bundle: getExtras returns its extras, which hold the
        // same key and id.
        final Intent arguments = new Intent();
        arguments.putExtra("default_position", volumeId);
        detailsFragment.setArguments(arguments.getExtras());
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_container, detailsFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, so each return to the foreground refreshes the fragment; the first
        // resume after onCreate does not, because the fragment is new then.
        pendingRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingRefresh) {
            if (detailsFragment != null) {
                detailsFragment.refresh();
            }
            pendingRefresh = false;
            invalidateOptionsMenu();
        }

        // Logged on every resume, whether or not a refresh ran.
        String analyticsEventTitle = getString(R.string.puzzle_list_screen_name);
        Logger.logDebug(analyticsEventTitle);
    }


    @Override
    public String getScreenTitle() {
        // The title and the pack id both come from the pack looked up in onCreate.
        return logicPack.shortTitle();
    }


    @Override
    public boolean hasParentScreen() {
        return true;
    }

    @Override
    public int getPackId() {
        return logicPack.id();
    }
}
