package board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.solvodor.logicproblems.R;

/** Draws the grid's cell lines and the thicker lines between blocks. */
public class BoardRenderer {
    private final Paint thin = new Paint();
    private final Paint thick = new Paint();

    public BoardRenderer(Context context) {
        thin.setColor(ContextCompat.getColor(context, R.color.grid_line));
        thick.setColor(ContextCompat.getColor(context, R.color.grid_line));
    }

    public void draw(Canvas canvas, int cellCount, int halfGridSize, int gridSize, float cellSize, int width) {
        // Both widths grow with cell size but have a floor (thin at least 1 px, thick at least 2).
        // Example: 60 px cells give 2 and 6.
        thin.setStrokeWidth(Math.max(1, cellSize / 30));
        thick.setStrokeWidth(Math.max(2, cellSize / 10));
        // Lines start halfGridSize cells in from the top and the left edge.
        float origin = halfGridSize * cellSize;
        for (int i = 0; i < cellCount; i++) {
            float pos = origin + i * cellSize;
            // the block that starts at line i still has this many blocks to its right or below
            int blocks = (cellCount - 1) / gridSize - (i == 0 ? 0 : (i - 1) / gridSize);
            float end = origin + blocks * gridSize * cellSize;
            Paint paint = (i % gridSize == 0) ? thick : thin;
            // Both directions are clipped to width.
            canvas.drawLine(pos, 0, pos, Math.min(end, width), paint);
            canvas.drawLine(0, pos, Math.min(end, width), pos, paint);
        }
    }
}
