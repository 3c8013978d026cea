/*
 * Lists the puzzles of one volume and opens the solve screen for a tapped puzzle. onCreateView
 * inflates the list and, when the arguments carry a default_position, shows that volume.
 * showVolume first prunes month-old save files for daily volumes, then picks an adapter by story
 * type. Pruning deletes each stale save file and clears that puzzle's stored status, and any
 * exception there is logged so the list is still shown. refresh posts a full redraw of whatever
 * adapter the list holds.
 */
package volume;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaria.activity.SolveActivity;
import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;

import app.puzzle.FileUtils;
import app.puzzle.Logger;
import app.puzzle.PuzzleProgress;
import app.puzzle.ThreadUtils;

import java.io.File;
import java.util.Calendar;

import base.BaseFragment;

import app.adapters.DailyPuzzleAdapter;
import app.adapters.SharedStoriesAdapter;
import app.volume.VolumeDatabase;
import puzzle.Level;

public class VolumeDetailsFragment extends BaseFragment {

    private RecyclerView recyclerView;

    public void refresh() {
        // The list field is read when the posted task runs, so a refresh queued before
        // onCreateView has set it does nothing.
        ThreadUtils.post(() -> {
            RecyclerView recyclerView = VolumeDetailsFragment.this.recyclerView;
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showVolume(int volumeIndex) {
        LogicPack pack = LogicPacks.getCollection().getPack(volumeIndex);
        if (pack.dailyVolume()) {
            // Pruning runs before the adapter for the list is built.
            cleanUpOldSaves(pack);
        }
        showPuzzles(pack);
    }
    private void cleanUpOldSaves(LogicPack pack) {
        if (pack != null) {
            try {
                // Clean up any saves older than a month
                Calendar cal = Calendar.getInstance();
                // The cutoff is one month before now; saves last modified earlier are removed.
                cal.add(Calendar.MONTH, -1);
                deleteOldSaves(pack.puzzleIds(), cal);
            } catch (Exception e) {
                // Failures are logged with the exception text only, and the volume is still shown.
                Logger.logError(e.toString(), "", "");
            }
        }

    }
    private void deleteOldSaves(int[] puzzleIds, Calendar latest)
    {
        // One calendar is reused for every file; it starts at now and is set to each file's
        // modification time.
        Calendar cal = Calendar.getInstance();
        Context context = getActivity();
        // Without an attached activity there is no files directory to scan, so nothing is deleted.
        if (context == null) {
            return;
        }
        String sep = File.separator;
        String basePath = context.getFilesDir().getAbsolutePath();
        for (int puzzleId : puzzleIds) {
            Level level = VolumeDatabase.getInstance().getLevel(puzzleId);
            if (level != null) {
                // Save files are named "0<id>.sta" in the app's files directory.
                File file = new File(basePath + sep + PuzzleProgress.pad(level.id) + ".sta");
                if (file.exists()) {
                    long lastAccess = file.lastModified();
                    // A zero modification time leaves cal as it was instead of setting it to the
                    // epoch.
                    if (lastAccess > 0)
                        cal.setTimeInMillis(lastAccess);
                    // With the cutoff one month back, a save modified five weeks ago is deleted
                    // and its status cleared, while one from last week is kept.
                    if (cal.before(latest)) {
                        FileUtils.deleteOrLog(file, "clearOldPuzzles");
                        // clearStatus runs whatever deleteOrLog did with the file.
                        PuzzleProgress.clearStatus(context, level.id);
                    }
                }
            }
        }
    }

    private void showPuzzles(LogicPack pack) {
        FragmentActivity context = getActivity();
        // A detached fragment skips setup and leaves the list empty.
        if (context == null) {
            return;
        }
        int[] puzzleIds = pack.puzzleIds();
        RecyclerView.Adapter adapter;

        // Individual-story rows give the tapped puzzle's id; shared-story rows give its level, whose
        // id is opened.
        if (pack.individualStories()) {
            // The daily flag is passed to this adapter as well.
            DailyPuzzleAdapter dpa = new DailyPuzzleAdapter(context, puzzleIds, pack.dailyVolume());
            dpa.setListener(puzzleId -> {
                openSolve(context, pack, puzzleId);
            });
            adapter = dpa;
        } else {
            SharedStoriesAdapter ssa = new SharedStoriesAdapter(context, puzzleIds);
            ssa.setListener(level -> {
                openSolveEntry(context, pack, level);
            });
            adapter = ssa;
        }
        // recyclerView is set in onCreateView before showVolume runs, and this line relies on
        // that.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private static void openSolve(final FragmentActivity context, LogicPack pack, int puzzleId) {
        // Both tap paths log the same event and then start SolveActivity with the puzzle id and
        // the pack.
        Logger.logEvent("Play-Volume");
        SolveActivity.start(context, puzzleId, pack);
    }

    private static void openSolveEntry(final FragmentActivity context, LogicPack pack, Level level) {
        Logger.logEvent("Play-Volume");
        SolveActivity.start(context, level.id, pack);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.volume_details_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        Bundle args = getArguments();
        if (args != null) {
            // -1 marks a missing argument; the list then stays empty until showVolume is called.
            int pos = args.getInt("default_position", -1);
            if (pos != -1) {
                showVolume(pos);
            }
        }
        return view;
    }
}
