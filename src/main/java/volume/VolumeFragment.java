/*
 * Shows the list of volumes and turns taps into volume positions for the host activity, which must
 * implement PuzzleSelectListener. setupList builds the adapter once the view is inflated, and
 * locks volumes when locking is enabled and the app isn't unlocked. onItemClicked drops the
 * leading row. When an in-progress row is shown, it opens the incomplete-puzzles screen for that
 * row and shifts later positions down by one more. The refresh, selection and lock methods work on
 * the adapter currently set on the list and do nothing, or return 0, when there is none.
 */
package volume;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaria.activity.IncompletePuzzlesActivity;
import com.solvodor.logicproblems.R;

import app.puzzle.AccessUtils;
import app.puzzle.ThreadUtils;

import ads.AdManager;

import app.adapters.VolumeScreenAdapter;

import base.BaseFragment;

public class VolumeFragment extends BaseFragment {

    private PuzzleSelectListener puzzleListener;
    private RecyclerView recyclerView;

    private void setupList() {
        Activity activity = getActivity();
        // Volumes are locked only when the lock feature is on and the app is not yet unlocked.
        boolean lockVolume = AccessUtils.isLockEnabled(activity) &&
                !AccessUtils.isUnlocked(activity);
        VolumeScreenAdapter adapter = new VolumeScreenAdapter(getActivity(), lockVolume);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setListener(position -> VolumeFragment.this.onItemClicked(adapter, position));
    }

    private void onItemClicked(VolumeScreenAdapter adapter, int selectedPos) {
        if (selectedPos == RecyclerView.NO_POSITION) {
            // Ignore taps on invalid positions
        } else {
            // Example with the in-progress row shown: adapter position 1 opens
            // IncompletePuzzlesActivity, and position 3 becomes 2 and then 1, so volume 1 is
            // selected; without that row, position 3 selects volume 2.
            selectedPos -= 1;  // skip the first item

            if (adapter.isShowInProgress()) {
                // Subtract out IN_PROGRESS items
                if (selectedPos == 0) {
                    // start the "Incomplete Puzzles" Activity
                    startActivity(new Intent(getActivity(), IncompletePuzzlesActivity.class));
                    return;
                }
                selectedPos -= 1;
            }
            puzzleListener.onPuzzleSelected(selectedPos);
        }
    }

    private void refreshList(boolean showAd) {
        Context context = getContext();
        VolumeScreenAdapter adapter = (VolumeScreenAdapter) recyclerView.getAdapter();
        if (context != null && adapter != null) {
            if (showAd) {
                // The ad load starts before the counts are refreshed and the list redrawn.
                AdManager.getInstance().load(context);
            }
            // Counts are recomputed before notifyDataSetChanged, so rebound rows show the new
            // figures.
            adapter.updateCounts();
            adapter.notifyDataSetChanged();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Refetch the data and sync the view
     */
    public void scheduleRefresh(final boolean showAd) {
        // The refresh is posted rather than run inline, and refreshList checks the context and
        // adapter when it runs.
        ThreadUtils.post(() -> refreshList(showAd));
    }

    public int getSelectedItemPosition() {
        VolumeScreenAdapter adapter = (VolumeScreenAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getSelectedPosition();
        }
    }

    public void setLockedState(boolean state) {
        VolumeScreenAdapter adapter = (VolumeScreenAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // Rows are selectable only when locking is enabled and state is false.
            adapter.setSelectable(AccessUtils.isLockEnabled(getActivity()) &&
                !state);
        }
    }

    public void setSelectedPosition(int pos) {
        VolumeScreenAdapter adapter = (VolumeScreenAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
            // Every row is rebound after the selection changes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PuzzleSelectListener, or this cast throws
        // ClassCastException.
        this.puzzleListener = (PuzzleSelectListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.volume_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // setupList needs recyclerView, so it runs after the lookup.
        setupList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive the selected volume position.
     */
    public interface PuzzleSelectListener {
        void onPuzzleSelected(int position);
    }
}
