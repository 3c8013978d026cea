package app.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sound effects using {@link SoundPool} behind a simple sound-on
 * preference.
 */
public final class SoundPlayer {
  /** Maps sound keys to the sample ids loaded into the pool. */
  private SparseIntArray soundIds;

  /** Underlying sound pool instance. */
  private SoundPool soundPool;

  /** Frees and clears the current sound pool and cached sound data. */
  private void releaseSounds() {
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
    if (soundIds != null) {
      soundIds.clear();
      soundIds = null;
    }
  }

  /** Applies the stored sound preference to the current playback state. */
  public void syncWithPrefs(final Activity activity) {
    setSoundEnabled(activity, SoundPrefs.isSoundOn(activity));
  }

  /** Checks whether sound is currently enabled. */
  public boolean isSoundOn(final Context context) {
    return SoundPrefs.isSoundOn(context);
  }

  /** Plays the specified sound effect if the sounds are loaded. */
  public void playSound(final Context context, final int sound) {
    // Does nothing while sound is disabled, because the pool is then released, or when the key was
    // never loaded.
    if (soundPool == null || soundIds == null || soundIds.indexOfKey(sound) < 0) {
      return;
    }
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Plays at the music stream's current volume as a 0–1 fraction. For example, 7 of 15 gives
    // about 0.47.
    float vol = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    soundPool.play(soundIds.get(sound), vol, vol, 1, 0, 1.0f);
  }

  /** Enables or disables sound and sets the activity's volume control stream. */
  public void setSoundEnabled(final Activity activity, final boolean enabled) {
    // The preference is saved before the pool changes, so isSoundOn reflects the request even if
    // loading lags behind.
    SoundPrefs.setSoundOn(activity, enabled);

    if (enabled) {
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Samples load only once per enabled period. Calling this again while enabled reuses the
      // existing pool.
      if (soundPool == null) {
        // Up to 9 streams can play at once on the music stream.
        soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray();
        Context context = activity.getApplicationContext();
        // Keys 0–7 are the sound numbers callers pass to playSound.
        soundIds.put(0,
            soundPool.load(context, SoundResources.MENU_SELECTION, 1));
        soundIds.put(1,
            soundPool.load(context, SoundResources.CORRECT_CELL_SELECTED, 1));
        soundIds.put(2,
            soundPool.load(context, SoundResources.LEVEL_COMPLETED, 1));
        soundIds.put(3,
            soundPool.load(context, SoundResources.ON_STATE, 1));
        soundIds.put(4,
            soundPool.load(context, SoundResources.OFF_STATE, 1));
        soundIds.put(5,
            soundPool.load(context, SoundResources.INCORRECT_CELL_SELECTED, 1));
        soundIds.put(6,
            soundPool.load(context, SoundResources.UNDO_MOVE, 1));
        soundIds.put(7,
            soundPool.load(context, SoundResources.CELL_UNMARKED, 1));
      }
    } else {
      // Volume keys go back to the default stream, and the pool and ids are freed.
      activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      releaseSounds();
    }
  }
}
