/*
 * Gives each sound a constant holding its raw resource id. The class is package-private, so only
 * code in app.sound reads these ids.
 */
package app.sound;

import com.solvodor.logicproblems.R;

/** Raw sound resources for SoundPlayer's keys 0-7. */
final class SoundResources {
  static final int MENU_SELECTION = R.raw.menu_selection;
  static final int CORRECT_CELL_SELECTED = R.raw.correct_cell_selected;
  static final int LEVEL_COMPLETED = R.raw.level_completed;
  static final int ON_STATE = R.raw.on_state;
  static final int OFF_STATE = R.raw.off_state;
  static final int INCORRECT_CELL_SELECTED = R.raw.incorrect_cell_selected;
  static final int UNDO_MOVE = R.raw.undo_move;
  static final int CELL_UNMARKED = R.raw.cell_unmarked;
}
