package com.ellaria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ellaria.logic.LogicPacks;
import com.solvodor.core.AtriumActivity;
import com.solvodor.lp.GameplayActivity;

import java.util.Collections;

import engine.Atrium;
import engine.Engine;
import engine.Table;
import kotlin.Unit;

import app.puzzle.Logger;
import app.sound.SoundPlayer;
import app.volume.VolumeDatabase;
import app.volume.VolumeStatusUtil;

public class LogicApp extends Application {
    /**
     * Both are created once per process, when the class loads and before onCreate runs.
     */
    private static final Analytics analytics = new Analytics();
    private static final SoundPlayer soundPlayer = new SoundPlayer();

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The status migration and the pack list both read the data database, so it comes first.
        VolumeDatabase.getInstance().init(this);
        VolumeStatusUtil.checkOldStatus(this);
        LogicPacks.init(getApplicationContext());
        // The hub's script engine and its state; show-gameplay opens the puzzle screen.
        Engine.start(this);
        // The table comes from the engine, so Engine.start must already have run.
        Atrium.setTable(Engine.call(Table.class, "atrium", "new"));
        AtriumActivity.showGameplay = (activity, puzzleId) -> {
            // The id travels under the extra key "puzzle-id", which the puzzle screen must read
            // with the same key.
            activity.startActivity(new Intent(activity, GameplayActivity.class).putExtra("puzzle-id", puzzleId));
            // The callback is a Kotlin function returning Unit, so Unit.INSTANCE must be returned.
            return Unit.INSTANCE;
        };
    }

    /**
     * Events go to the log; sounds go to app.sound.SoundPlayer.
     */
    public static final class Analytics {
        public void trackEvent(Activity activity, int event) {
            // Only the event number is logged, as a string under the key "event".
            Logger.logEvent("trackEvent", Collections.singletonMap("event", String.valueOf(event)));
        }

        public void playSound(Context context, int sound) {
            // The same SoundPlayer instance that getSoundPlayer returns.
            soundPlayer.playSound(context, sound);
        }
    }
}
