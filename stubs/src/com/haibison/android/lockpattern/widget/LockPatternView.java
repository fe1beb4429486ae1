/*
 * Stand-in for the android-lockpattern library's widget.LockPatternView (haibison
 * android-lockpattern v3, not served here): a plain 3x3 grid of dots. It records the cells the
 * user draws across (a cell passed over between two chosen ones is added too, as the library
 * does) and reports them to its OnPatternListener; it draws the pattern (red in Wrong mode), or
 * only the dots in stealth mode. Animate mode shows the pattern without animating it.
 */
package com.haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    public static final int MATRIX_WIDTH = 3;
    public static final int MATRIX_SIZE = MATRIX_WIDTH * MATRIX_WIDTH;

    /** A cell of the grid, shared: one instance per row and column. */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[MATRIX_WIDTH][MATRIX_WIDTH];

        static {
            for (int row = 0; row < MATRIX_WIDTH; row++) {
                for (int column = 0; column < MATRIX_WIDTH; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** The id counts from left to right, top to bottom, from 0. */
        public int getId() {
            return row * MATRIX_WIDTH + column;
        }

        public static synchronized Cell of(int row, int column) {
            if (row < 0 || row >= MATRIX_WIDTH || column < 0 || column >= MATRIX_WIDTH) {
                throw new IllegalArgumentException("row and column must be in range 0-" + (MATRIX_WIDTH - 1));
            }
            return CELLS[row][column];
        }

        public static synchronized Cell of(int id) {
            return of(id / MATRIX_WIDTH, id % MATRIX_WIDTH);
        }

        @Override
        public String toString() {
            return "(ROW=" + row + ",COL=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(MATRIX_SIZE);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean patternInProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** A copy of the cells drawn so far, in drawing order. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        this.pattern.clear();
        this.pattern.addAll(pattern);
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        pattern.clear();
        patternInProgress = false;
        setDisplayMode(DisplayMode.Correct);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            clearPattern();
            patternInProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
            addCellAt(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_MOVE:
            if (patternInProgress) {
                addCellAt(event.getX(), event.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (patternInProgress) {
                addCellAt(event.getX(), event.getY());
                patternInProgress = false;
                if (onPatternListener != null) {
                    if (pattern.isEmpty()) {
                        onPatternListener.onPatternCleared();
                    } else {
                        onPatternListener.onPatternDetected(getPattern());
                    }
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (patternInProgress) {
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
            }
            return true;
        default:
            return false;
        }
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A cell passed over halfway between the last one and this one is chosen as well.
            Cell last = pattern.get(pattern.size() - 1);
            int rowDistance = cell.getRow() - last.getRow();
            int columnDistance = cell.getColumn() - last.getColumn();
            if (rowDistance % 2 == 0 && columnDistance % 2 == 0) {
                Cell between = Cell.of(last.getRow() + rowDistance / 2, last.getColumn() + columnDistance / 2);
                if (!pattern.contains(between)) {
                    addCell(between);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            // The buzz passes no flags, so the view's and system's haptic settings can silence it;
            // the library's view (from Android's) passes flags to ignore both.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        invalidate();
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(getPattern());
        }
    }

    /** The cell whose dot (the inner 60% of its square) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float cellWidth = getWidth() / (float) MATRIX_WIDTH;
        float cellHeight = getHeight() / (float) MATRIX_WIDTH;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row >= MATRIX_WIDTH || column < 0 || column >= MATRIX_WIDTH) {
            return null;
        }
        float dx = Math.abs(x - (column + 0.5f) * cellWidth);
        float dy = Math.abs(y - (row + 0.5f) * cellHeight);
        return dx <= cellWidth * 0.3f && dy <= cellHeight * 0.3f ? Cell.of(row, column) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) MATRIX_WIDTH;
        float cellHeight = getHeight() / (float) MATRIX_WIDTH;
        float radius = Math.min(cellWidth, cellHeight) / 8;
        boolean showPattern = !inStealthMode || displayMode == DisplayMode.Wrong;
        int patternColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(51, 181, 229);
        paint.setStrokeWidth(radius / 2);
        if (showPattern) {
            paint.setColor(patternColor);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine((from.getColumn() + 0.5f) * cellWidth, (from.getRow() + 0.5f) * cellHeight,
                        (to.getColumn() + 0.5f) * cellWidth, (to.getRow() + 0.5f) * cellHeight, paint);
            }
        }
        for (int id = 0; id < MATRIX_SIZE; id++) {
            Cell cell = Cell.of(id);
            paint.setColor(showPattern && pattern.contains(cell) ? patternColor : Color.GRAY);
            canvas.drawCircle((cell.getColumn() + 0.5f) * cellWidth, (cell.getRow() + 0.5f) * cellHeight, radius, paint);
        }
    }
}
