/*
 * Generates the staircase-shaped text board for the puzzle and places clue circles on it.
 * buildBlankRows stacks separator rows whose cell count drops by one for each block of cellWidth
 * rows. buildBoard fills these with 'x', maps each clue entry to a row through rowIndexOf and to a
 * character offset through cellIndexInRow, and writes an 'O' there. mergeBoard blanks out a
 * template wherever another board has spaces.
 */
package puzzle;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class BoardGenerator {

    public static String[] mergeBoard(@NonNull String[] baseBoard, @NonNull String[] template) {
        // One builder is reused for every row: it is reset to the template row, then blanks are
        // copied in at each position where the base row has a space. The template needs at least
        // as many rows as baseBoard, and each template row must be at least as long as its base
        // row, or the array access or setCharAt throws.
        var workBuilder = new StringBuilder(baseBoard[0].length());

        String[] mergedBoard = new String[baseBoard.length];
        for (var rowIndex = 0; rowIndex < baseBoard.length; ++rowIndex) {
            var row = baseBoard[rowIndex];
            var correctRow = template[rowIndex];
            workBuilder.replace(0, workBuilder.length(), correctRow);
            for (var cellIndex = 0; cellIndex < row.length(); ++cellIndex) {
                var cellContent = row.charAt(cellIndex);
                if (cellContent == BoardChecker.EMPTY) {
                    workBuilder.setCharAt(cellIndex, BoardChecker.EMPTY);
                }
            }
            mergedBoard[rowIndex] = workBuilder.toString();
        }
        return mergedBoard;
    }

    @CheckResult
    private static int columnIndex(char alphabet) {
        // 'A' gives 0 and 'C' gives 2.
        return alphabet - 'A';
    }

    @CheckResult
    private static int stepOffset(int rowIndex, int boardSize) {
        // Rows 0 and 1 and any row at or past boardSize map to offset 0; otherwise, with boardSize
        // 4, row 2 gives 2 and row 3 gives 1.
        if (rowIndex == 0 || rowIndex == 1 || rowIndex >= boardSize) {
            return 0;
        }
        return boardSize - rowIndex;
    }

    @NonNull
    private static String buildSeparatorRow(@NonNull String seed, int boardSize, int cellWidth) {
        // cellWidth 2 and boardSize 3 give 8 characters; after separators are set at indexes 2 and
        // 5 the row reads "xx|xx|xx". Replacing the NUL characters keeps this length only for a
        // one-character seed.
        var size = cellWidth * boardSize + boardSize - 1;
        @NonNull var rowChars = new char[size];
        var separatorRow = new String(rowChars).replace("\0", seed);
        var rowBuilder = new StringBuilder(separatorRow);
        for (var i = 0; i < boardSize - 1; ++i) {
            // a separator after every cell but the last
            rowBuilder.setCharAt(cellWidth * (i + 1) + i, BoardChecker.SEPARATOR);
        }
        return rowBuilder.toString();
    }

    /**
     * Builds a board with the given size and cell width
     *
     * @param clueEntries clue entries to mark on the board
     * @param boardSize   board size
     * @param cellWidth   cell width
     * @return board
     */
    @CheckResult
    @NonNull
    public static String[] buildBoard(
            @NonNull List<String> clueEntries,
            int boardSize, int cellWidth) {
        var rowBuilders = new ArrayList<StringBuilder>();
        // Clues are written over an all-'x' board, so every cell that no clue names stays 'x'.
        var startingEntries = buildBlankRows("x", boardSize, cellWidth);
        for (@NonNull var entry : startingEntries) {
            rowBuilders.add(new StringBuilder(entry));
        }
        for (var clueEntry : clueEntries) {
            // With boardSize 4 and cellWidth 2, entry "A1C2" lands on row 0 at offset 4, the
            // second character of the second cell in "xx|xx|xx".
            var col = cellIndexInRow(clueEntry, boardSize, cellWidth);
            var row = rowIndexOf(clueEntry, boardSize, cellWidth);
            rowBuilders.get(row).setCharAt(col, BoardChecker.CIRCLE);
        }
        @NonNull var resultBoard = new String[rowBuilders.size()];
        for (var i = 0; i < rowBuilders.size(); ++i) {
            resultBoard[i] = rowBuilders.get(i).toString();
        }
        return resultBoard;
    }

    /**
     * Builds the blank rows of a board, every cell filled with the seed.
     *
     * @param seed      A character used for padding
     * @param boardSize size
     * @param cellWidth the width of a cell
     */
    public static String[] buildBlankRows(
            @NonNull String seed,
            int boardSize, int cellWidth) {
        // boardSize 4 and cellWidth 2 give 6 rows: two of "xx|xx|xx", two of "xx|xx" and two of
        // "xx", and each block of cellWidth rows shares one string.
        var resultRows = new String[(boardSize - 1) * cellWidth];
        for (var i = 0; i < boardSize - 1; ++i) {
            var row = buildSeparatorRow(seed, boardSize - 1 - i, cellWidth);
            for (var j = 0; j < cellWidth; ++j) {
                resultRows[i * cellWidth + j] = row;
            }
        }
        return resultRows;
    }


    @CheckResult
    static public int cellIndexInRow(
            @NonNull String entry,
            int boardSize,
            int cellWidth
    ) {
        // The entry needs at least four characters, with the column letter at index 2 and a
        // one-digit position inside the cell at index 3; parseInt throws if that character is not
        // a digit.
        var colAlphabet = entry.charAt(2);   // B
        var col = columnIndex(colAlphabet); // 1
        var colNum = Integer.parseInt(entry.substring(3, 4)); // 1
        // After this decrement 'B' maps to cell 0 and 'C' to cell 1.
        --col;
        if (col + 1 >= boardSize) {
            // col value too big, just bail
            // on first column
            return 0;
        }
        // cellWidth * col skips the earlier cells and the added col skips their separators: for
        // "A1C2" with cellWidth 2 this gives 2 * 1 + 2 - 1 + 1 = 4.
        return cellWidth * col + colNum - 1 + col;
    }

    @CheckResult
    static public int rowIndexOf(
            @NonNull String entry,
            int boardSize,
            int cellWidth
    ) {
        // The letter at index 0 picks the block of rows through stepOffset, and the digit at index
        // 1 picks a row inside it: "C2" with boardSize 4 and cellWidth 2 gives 2 * 2 + 1 = 5.
        var targetAlphabet = entry.charAt(0);
        var targetCol = columnIndex(targetAlphabet);
        var targetRow = Integer.parseInt(entry.substring(1, 2)) - 1;
        return stepOffset(targetCol, boardSize) * cellWidth + targetRow;
    }
}
