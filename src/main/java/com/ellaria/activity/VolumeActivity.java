/*
 * Hosts VolumeFragment and handles its selection callback. The selected position indexes the pack
 * collection, and VolumeDetailsActivity opens only when that pack's canPlay returns true. The
 * fragment is looked up first, so a recreated screen reuses the one the FragmentManager restored
 * rather than adding a second. Each resume asks the fragment to refresh.
 */
package com.ellaria.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;

import base.BaseActivity;

import volume.VolumeFragment;

/**
 * The volume list; a volume that is not owned stays closed when selected.
 */
public class VolumeActivity extends BaseActivity implements VolumeFragment.PuzzleSelectListener {
    private VolumeFragment volumeFragment;

    public static int getDefaultPosition() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedData) {
        super.onCreate(savedData);
        setContentView(R.layout.volume_screen_layout);
        // After recreation the FragmentManager has already restored the fragment into this
        // container.
        volumeFragment = (VolumeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (volumeFragment == null) {
            volumeFragment = new VolumeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, volumeFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        volumeFragment.scheduleRefresh(false);
    }

    @Override
    public void onPuzzleSelected(int position) {
        LogicPack pack = LogicPacks.getCollection().getPack(position);
        // A pack whose canPlay is false is ignored; no screen opens.
        if (pack.canPlay(this)) {
            VolumeDetailsActivity.start(this, position);
        }
    }
}
