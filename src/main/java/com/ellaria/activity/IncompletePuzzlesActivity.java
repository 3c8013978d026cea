/*
 * Lists the puzzles in progress, as reported by AdManager, and opens SolveActivity for a tapped
 * puzzle. onCreate inits AdManager before onResume asks it for the list. Because a new adapter is
 * made on each resume, puzzles finished elsewhere drop out when the user returns. The title and Up
 * come from BaseActivity's hooks.
 */
package com.ellaria.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvodor.logicproblems.R;

import ads.AdManager;

import app.adapters.PuzzleListAdapter;

import base.BaseActivity;

/**
 * The started but unfinished puzzles; the list is rebuilt on every resume.
 */
public class IncompletePuzzlesActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedData) {
        super.onCreate(savedData);
        setContentView(R.layout.incomplete_puzzles_layout);
        // Must run before onResume reads getInProgress from the same instance.
        AdManager.getInstance().init(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PuzzleListAdapter adapter = new PuzzleListAdapter(this, AdManager.getInstance().getInProgress());
        adapter.setListener((puzzleId, pack) -> SolveActivity.start(this, puzzleId, pack));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.in_progress);
    }

    @Override
    public boolean hasParentScreen() {
        return true;
    }
}
