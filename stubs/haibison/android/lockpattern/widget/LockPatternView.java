// Stand-in for the haibison lockpattern library's LockPatternView (not served): a square grid of
// dots that a finger (or a test's touch events) draws a pattern on.
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    /** One dot of the grid. */
    public static final class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }
    }

    /** Display mode: how the drawn pattern is shown. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** Pattern listener: a pattern started, was cleared, or was finished. */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = Color.parseColor("#BDBDBD");
    private static final int COLOR_CORRECT = Color.parseColor("#66BB6A");
    private static final int COLOR_WRONG = Color.parseColor("#EF5350");

    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gridSize = 3;
    private boolean stealth;
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the number of rows and columns and clears the pattern. */
    public void setGridSize(int size) {
        gridSize = size;
        clearPattern();
    }

    /** Stealth mode: the path and the chosen dots are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        stealth = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener patternListener) {
        listener = patternListener;
    }

    /** Clears the pattern without telling the listener. */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While a finger draws on the grid, no parent (the lock's pagers) takes the touch.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                clearPattern();
                addCellAt(event.getX(), event.getY());
                if (listener != null) {
                    listener.onPatternStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                if (listener != null) {
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    /** Adds the cell whose dot lies under the point (within a third of a cell), once. */
    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / (float) gridSize;
        float cellHeight = getHeight() / (float) gridSize;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || column < 0 || row >= gridSize || column >= gridSize) {
            return;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        Cell cell = new Cell(row, column);
        if (dx * dx + dy * dy <= radius * radius && !pattern.contains(cell)) {
            pattern.add(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) gridSize;
        float cellHeight = getHeight() / (float) gridSize;
        float dot = Math.min(cellWidth, cellHeight) / 8f;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        if (!stealth) {
            paint.setColor(color);
            paint.setStrokeWidth(dot);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                        (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
            }
        }
        for (int row = 0; row < gridSize; row++) {
            for (int column = 0; column < gridSize; column++) {
                boolean chosen = !stealth && pattern.contains(new Cell(row, column));
                paint.setColor(chosen ? color : COLOR_DOT);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        chosen ? dot * 1.5f : dot, paint);
            }
        }
    }
}
