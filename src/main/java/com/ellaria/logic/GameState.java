package com.ellaria.logic;

import java.util.ArrayList;
import java.util.HashMap;

import grid.CellKey;

public class GameState {
  public int status;
  public int[] clueMarks;
  public int[] cells;
  public ArrayList<UndoRecord[]> undoHistory;
  public int mistakes;
  public String notes;
  public String saveName;
  public long bestTime;
  public long playTime;
  public long averageTime;
  public int hintsUsed = 0;
  public String storyId;

  public GameState() {
    notes = "";
  }

  /**
   * bestTime of 0 always passes. The limit is in seconds and playTime in milliseconds, so a 60
   * s limit allows playTime up to 60000.
   */
  public static boolean isWithinTimeLimit(long bestTime, long limit, long playTime) {
    // limit is given in seconds
    return (0 == bestTime) ? true : playTime <= limit * 1000;
  }

  /**
   * undoHistory must be set before this is called; its initial value is null.
   */
  public void pushUndo(HashMap<CellKey, UndoRecord> aRecord) {
    undoHistory.add(aRecord.values().toArray(new UndoRecord[aRecord.size()]));
  }

  /**
   * Writes the value held by each key back into the cell at that key's index.
   */
  public void restoreCells(HashMap<CellKey, UndoRecord> aRecord) {
    for (CellKey undo : aRecord.keySet())
      cells[undo.getId()] = undo.getState();
  }
}
