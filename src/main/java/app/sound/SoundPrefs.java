package app.sound;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the sound on/off flag in a private preferences file.
 */
final class SoundPrefs {
  /** Preference key used to persist whether sound is on. */
  private static final String SOUND_STATE_PREF_KEY = "sound_state";

  /** Shared preference store used for settings. */
  private static final String SETTINGS_NAME =
      "sound_util_shared_preferences";

  /** Returns the current sound setting from shared preferences. */
  static boolean isSoundOn(final Context context) {
    SharedPreferences settings =
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    // Sound defaults to on when nothing has been saved yet.
    return settings.getBoolean(SOUND_STATE_PREF_KEY, true);
  }

  /** Persists the sound setting to shared preferences. */
  static void setSoundOn(final Context context, final boolean enabled) {
    SharedPreferences settings =
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    // apply writes asynchronously, so an immediate read in the same process already sees the new
    // value.
    settings.edit().putBoolean(SOUND_STATE_PREF_KEY, enabled).apply();
  }
}
