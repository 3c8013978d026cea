// Stand-in for the ad service (not the real SDK): shows no ads; lists the started puzzles for the volume list.
package ads;

import android.content.Context;

import androidx.core.util.Pair;

import app.puzzle.PuzzleProgress;
import app.volume.VolumeDatabase;
import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPackCollection;
import com.ellaria.logic.LogicPacks;
import puzzle.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the ad service: shows and loads no ads. It also hands out the started puzzles
 * (status 1) of the playable volumes, which the volume list asks it for.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private Context context;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Context context) {
    }

    public List<Pair<Level, LogicPack>> getInProgress() {
        List<Pair<Level, LogicPack>> result = new ArrayList<>();
        LogicPackCollection packs = LogicPacks.getCollection();
        for (int i = 0; i < packs.size(); i++) {
            LogicPack pack = packs.getPack(i);
            if (!pack.canPlay(context)) {
                continue;
            }
            int[] ids = pack.puzzleIds();
            for (int j = 0; j < ids.length; j++) {
                if (PuzzleProgress.getStatus(context, ids[j]) == 1) {
                    Level level = VolumeDatabase.getInstance().getLevel(ids[j]);
                    if (level != null) {
                        level.setProgress(j);
                        result.add(new Pair<>(level, pack));
                    }
                }
            }
        }
        return result;
    }
}
