/*
 * Static rules over a square board whose row 0 and column 0 hold LineHeader cells and whose other
 * cells are CellKey marks with state 0, 1 (cross, written x) or 2 (circle, written O). A cell's
 * answer key joins the label of its column header with the label of its row header, and the
 * mistake methods compare marks against a list of such keys. Mistake erasing and block filling
 * through collectLineRecords return maps of UndoRecords holding each changed cell's id and prior
 * state. encodeRows and applyEncodedRows turn marks into per-line strings split by pipes every
 * blockSize cells and back, while the highlight methods set header and cell highlight and
 * selection flags.
 */
package app.game;

import com.ellaria.logic.UndoRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import grid.Cell;
import grid.CellKey;
import grid.LineHeader;
import puzzle.BoardChecker;

public final class GridRules {
  /**
   * Clears each wrong mark: a circle whose key is not in correctKeys, or a cross whose key is.
   * Each cleared cell is set to state 0, flagged corrected and mapped to an UndoRecord of its id
   * and former state, so the map holds only changed cells and is empty when nothing was wrong.
   */
  public static HashMap<CellKey, UndoRecord> eraseMistakes(
      Cell[][] grid, List<String> correctKeys) {
    HashMap<CellKey, UndoRecord> map = new HashMap<>();
    int size = grid.length;

    for (int column = 0; column < size; column++) {
      for (int row = 0; row < size; row++) {
        Cell cell = grid[column][row];
        if (!(cell instanceof CellKey)) {
          continue;
        }
        CellKey current = (CellKey) cell;
        boolean include = false;
        if (current.getState() == 2) {
          include = !correctKeys.contains(cellKey(grid, current));
        } else if (current.getState() == 1) {
          include = correctKeys.contains(cellKey(grid, current));
        }
        if (include) {
          map.put(current, new UndoRecord(current.getId(), current.getState()));
          current.setState(0);
          current.setCorrected(true);
        }
      }
    }

    return map;
  }

  /**
   * Unhighlights and deselects one header whose line sits at index linePos. If the header was
   * highlighted, it also unhighlights the CellKeys on its line, except where the crossing line's
   * header is still highlighted, so a cell shared with another highlighted line keeps its
   * highlight.
   */
  private static void resetLine(
      LineHeader header, boolean horizontal, Cell[][] grid, int linePos) {
    int size = grid.length;
    if (header.isHighlighted()) {
      for (int i = 0; i < size; i++) {
        Cell cell = horizontal ? grid[linePos][i] : grid[i][linePos];
        if (cell instanceof CellKey) {
          CellKey current = (CellKey) cell;
          boolean clear = true;
          // A horizontal line's cell grid[linePos][i] is crossed by the line headed at grid[0][i];
          // a vertical line's cell grid[i][linePos] is crossed by the one headed at grid[i][0].
          if (horizontal) {
            Cell parallel = grid[0][i];
            if (parallel instanceof LineHeader) {
              clear = !((LineHeader) parallel).isHighlighted();
            }
          } else {
            Cell parallel = grid[i][0];
            if (parallel instanceof LineHeader) {
              clear = !((LineHeader) parallel).isHighlighted();
            }
          }
          if (clear) {
            current.setHighlighted(false);
          }
        }
      }
    }
    header.setSelected(false);
    header.setHighlighted(false);
  }

  /**
   * Produces one string per index x from 1 to n-1, reading cells grid[y][x] for y from 1 and
   * writing x, O or a space through symbolFor. The header row and column are skipped, so rows[x -
   * 1] holds line x.
   */
  public static String[] encodeRows(Cell[][] grid, int blockSize) {
    String[] rows = new String[grid.length - 1];
    StringBuilder builder = new StringBuilder();

    for (int x = 1; x < grid.length; x++) {
      for (int y = 1; y < grid.length; y++) {
        Cell cell = grid[y][x];
        if (cell instanceof CellKey) {
          CellKey current = (CellKey) cell;
          builder.append(symbolFor(current.getState()));
          // With blockSize 5, a pipe follows the 5th, 10th, ... cell. When the line length is a
          // multiple of blockSize, the trailing pipe is cut off below.
          if (y % blockSize == 0) {
            builder.append("|");
          }
        }
      }
      builder.setLength(builder.length() - 1);
      rows[x - 1] = builder.toString();
      builder.setLength(0);
    }

    return rows;
  }

  private static String symbolFor(int state) {
    if (state == 1) {
      return "x";
    }
    if (state == 2) {
      return "O";
    }
    return " ";
  }

  /**
   * Linear search that rebuilds each CellKey's key with cellKey and returns the first match, or
   * null when none matches. The inner index runs to grid.length, so each row is taken to be as
   * long as the grid is tall.
   */
  public static CellKey findCellByKey(Cell[][] grid, String key) {
    int size = grid.length;
    for (Cell[] cells : grid) {
      for (int i = 0; i < size; ++i) {
        Cell cell = cells[i];
        if (cell instanceof CellKey) {
          CellKey current = (CellKey) cell;
          if (cellKey(grid, current).equals(key)) {
            return current;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the CellKeys with a non-zero state, in row order. Each row is read only up to the
   * number of rows passed, so the rows are taken to be as long as their count.
   */
  public static List<CellKey> collectMarked(Cell[]... rows) {
    List<CellKey> list = new ArrayList<>();
    int size = rows.length;
    for (Cell[] cells : rows) {
      for (int i = 0; i < size; i++) {
        Cell cell = cells[i];
        if (!(cell instanceof CellKey)) {
          continue;
        }
        CellKey current = (CellKey) cell;
        if (current.getState() != 0) {
          list.add(current);
        }
      }
    }

    return list;
  }

  /**
   * Returns the first CellKey with the given id, scanning the first index and then the second, or
   * null if none matches.
   */
  public static CellKey findCellById(Cell[][] grid, int id) {
    int size = grid.length;
    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        Cell cell = grid[x][y];
        if (cell instanceof CellKey) {
          CellKey current = (CellKey) cell;
          if (current.getId() == id) {
            return current;
          }
        }
      }
    }
    return null;
  }

  /**
   * The key is the label of the column header at grid[0][column] followed by the label of the row
   * header at grid[row][0]; both cells must be LineHeaders or the casts throw ClassCastException.
   * The leading empty string makes + join the labels as text.
   */
  public static String cellKey(Cell[][] grid, CellKey cell) {
    LineHeader lineHeader = ((LineHeader) grid[cell.getRow()][0]);
    int y = cell.getColumn();
    LineHeader parallelHeader = ((LineHeader) grid[0][y]);
    return "" + parallelHeader.getLabel() + lineHeader.getLabel();
  }

  /**
   * Counts the same wrong marks that eraseMistakes clears: circles off the answer keys
   * and crosses on them.
   */
  public static int countMistakes(Cell[][] grid, List<String> correctKeys) {
    int count = 0;
    for (Cell[] cells : grid) {
      for (int x = 0; x < grid.length; x++) {
        Cell cell = cells[x];
        if (!(cell instanceof CellKey)) {
          continue;
        }
        CellKey current = (CellKey) cell;
        if (current.getState() == 2) {
          if (correctKeys.contains(cellKey(grid, current))) {
            continue;
          }
        } else if (current.getState() != 1 || !correctKeys.contains(cellKey(grid, current))) {
          continue;
        }
        ++count;
      }
    }
    return count;
  }

  public static void applyLineState(Cell[][] grid, LineHeader header, boolean complete) {
    int position = header.getPosition();
    boolean horizontal = header.isHorizontal();
    int size = grid.length;
    // Walks every header on the same axis as the given header. Headers whose position matches are
    // highlighted with their whole line when complete is true. All others are reset.
    for (int pos = 1; pos < size; pos++) {
      Cell patternCell = horizontal ? grid[pos][0] : grid[0][pos];
      // Index 1 to n-1 of column 0 (horizontal) or row 0 (vertical) must hold a LineHeader, or
      // this cast throws.
      LineHeader patternHeader = ((LineHeader) patternCell);
      // Matching uses the headers' stored positions, not the loop index pos.
      if (complete && patternHeader.getPosition() == position) {
        patternHeader.setHighlighted(true);
        patternHeader.setSelected(true);
        // Index 0 is the header itself and is skipped by the CellKey check.
        for (int i = 0; i < size; i++) {
          Cell cell = horizontal ? grid[pos][i] : grid[i][pos];
          if (cell instanceof CellKey) {
            ((CellKey) cell).setHighlighted(true);
          }
        }
      } else {
        resetLine(patternHeader, horizontal, grid, pos);
      }
    }
  }

  /**
   * Clears all line highlighting on both axes, leaving only the row header at the cell's row and
   * the column header at its column selected. For a cell at row 3, column 5, only grid[3][0] and
   * grid[0][5] end selected. Unlike resetLine, cells are unhighlighted without checking crossing
   * lines, as every line is cleared here.
   */
  public static void applyCrossHighlight(Cell[][] grid, CellKey cell) {
    int size = grid.length;
    int x = cell.getRow();
    int y = cell.getColumn();
    for (int idx = 1; idx < size; idx++) {
      Cell rowCell = grid[idx][0];
      LineHeader header = ((LineHeader) rowCell);
      if (header.isHighlighted()) {
        for (int i = 0; i < size; i++) {
          Cell updateCell = grid[idx][i];
          if (updateCell instanceof CellKey) {
            ((CellKey) updateCell).setHighlighted(false);
          }
        }
      }
      header.setHighlighted(false);
      header.setSelected(idx == x);

      Cell colCell = grid[0][idx];
      LineHeader colHeader = ((LineHeader) colCell);
      if (colHeader.isHighlighted()) {
        for (int i = 0; i < size; i++) {
          Cell updateCell = grid[i][idx];
          if (updateCell instanceof CellKey) {
            ((CellKey) updateCell).setHighlighted(false);
          }
        }
      }
      colHeader.setHighlighted(false);
      colHeader.setSelected(idx == y);
    }
  }

  /**
   * Gathers the other cells of the block around (row, col) along its column and along its row,
   * then sets them all to state 1. It returns null if either scan meets a circle; otherwise the
   * map holds each changed cell's prior state for undo.
   */
  public static HashMap<CellKey, UndoRecord> collectLineRecords(
      int blockSize, Cell[][] grid, int row, int col) {
    HashMap<CellKey, UndoRecord> records = new HashMap<>();
    HashMap<CellKey, UndoRecord> vertical = scanLine(blockSize, grid, row, col, true);
    if (vertical == null) {
      return null;
    }
    records.putAll(vertical);
    HashMap<CellKey, UndoRecord> horizontal = scanLine(blockSize, grid, row, col, false);
    if (horizontal == null) {
      return null;
    }
    records.putAll(horizontal);
    // States change only after both scans succeed, so a null return leaves the grid untouched.
    for (CellKey cell : records.keySet()) {
      cell.setState(1);
    }
    return records;
  }

  /**
   * Collects the other cells of the block that contains the given position along one line;
   * returns null if one of them is in state 2.
   */
  private static HashMap<CellKey, UndoRecord> scanLine(
      int blockSize, Cell[][] grid, int row, int col, boolean vertical) {
    HashMap<CellKey, UndoRecord> map = new HashMap<>();
    // Finds the first index of the block holding the position. With blockSize 5 and position
    // 7: base 1, offset 0, start 1.2, so scanning starts at i 6 (6/5 = 1.2). For position 5: base
    // 1, offset 1, start 0.2, so scanning starts at i 1.
    double limit = vertical ? row : col;
    double base = (int) (limit / blockSize);
    double offset = limit % blockSize == 0 ? 1.0 : 0.0;
    double start = base - offset + 1.0 / blockSize;
    boolean started = false;
    // Stops at the block end (i % blockSize == 0), at an index past the grid, or at i 29.
    for (int i = 1; i < 30; i++) {
      // Both sides are doubles from division, so a small tolerance replaces exact equality; the
      // match falls at i = blockSize * (base - offset) + 1, the block's first index.
      if (!started && Math.abs(i / (double) blockSize - start) < 0.0000001) {
        started = true;
      }
      if (!started) {
        continue;
      }
      try {
        // Vertical walks grid[i][col] with i compared to row; horizontal walks grid[row][i] with i
        // compared to col.
        Cell cell = vertical ? grid[i][col] : grid[row][i];
        if (cell instanceof CellKey) {
          CellKey cellKey = (CellKey) cell;
          // The cell at the given position is left out of the map whatever its state.
          if (i != (vertical ? row : col)) {
            // A circle anywhere else in the block makes the whole scan return null.
            if (cellKey.getState() == 2) {
              map = null;
              break;
            }
            map.put(cellKey, new UndoRecord(cellKey.getId(), cellKey.getState()));
          }
        }
      } catch (Exception ignored) {
        break;
      }
      if (i % blockSize == 0) {
        break;
      }
    }
    return map;
  }

  /**
   * Reverses encodeRows: each string, with its pipes removed, gives character y - 1 to cell
   * grid[y][x]. A character matching none of the BoardChecker constants leaves the cell's state
   * unchanged. rows needs at least grid.length - 1 entries, each with that many characters after
   * stripping.
   */
  public static void applyEncodedRows(String[] rows, Cell[][] grid) {
    for (int x = 1; x < grid.length; x++) {
      String row = rows[x - 1].replace("|", "");
      for (int y = 1; y < grid.length; y++) {
        Cell cell = grid[y][x];
        if (!(cell instanceof CellKey)) {
          continue;
        }
        CellKey cellKey = (CellKey) cell;
        char ch = row.charAt(y - 1);
        if (ch == BoardChecker.CIRCLE) {
          (cellKey).setState(2);
        } else  if (ch == BoardChecker.EMPTY) {
          (cellKey).setState(0);
        } else if (ch == BoardChecker.CROSS) {
          (cellKey).setState(1);
        }
      }
    }
  }
}
