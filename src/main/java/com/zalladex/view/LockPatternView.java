/*
 * Draws a 3x3 grid of rings plus the path joining the chosen cells, and turns touches into an
 * ordered list of distinct cells. Every touch point, including historical move points, is tested
 * against all nine circles; each new hit is appended and reported through OnPatternListener. After
 * checking a pattern, callers change its colour with setDisplayMode. clearPattern or a new touch
 * resets the pattern. Listeners receive the live list, so they see any later changes to it.
 */
package com.zalladex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern: cells are laid out from the view's size; a touch passing within a cell's
 * radius adds it, and lifting the finger reports the pattern.
 */
public class LockPatternView extends View {

	public static class Cell {
		public final int row, column;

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
			// Gives each cell in the 0..2 range its own value, consistent with equals and equal to
			// the digit patternToString writes.
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	/**
	 * Capacity 9 because addHit's contains check lets each cell appear at most once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private DisplayMode mode = DisplayMode.Correct;
	private boolean inputEnabled = true, inProgress = false;
	private float touchX, touchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Each cell as one digit, row * 3 + column. */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell c : pattern) {
			// For example, cells (0,0), (1,1), (2,2) give "048".
			sb.append(c.row * 3 + c.column);
		}
		return sb.toString();
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		this.mode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		mode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	private float centerX(int column) {
		// Cells split the view into thirds: in a 300 px wide view, column 1's centre is 300/3*1.5
		// = 150.
		return getWidth() / 3f * (column + 0.5f);
	}

	private float centerY(int row) {
		return getHeight() / 3f * (row + 0.5f);
	}

	private float radius() {
		// One ninth of the shorter side: in a 300x300 view, 33.3 px, so each ring spans two thirds
		// of its 100 px cell.
		return Math.min(getWidth(), getHeight()) / 3f / 3f;
	}

	private void addHit(float x, float y) {
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				Cell cell = new Cell(r, c);
				// Rings never overlap, since the radius is at most a third of the cell spacing, so
				// one point adds at most one cell.
				if (!pattern.contains(cell) && Math.hypot(x - centerX(c), y - centerY(r)) <= radius()) {
					pattern.add(cell);
					if (listener != null) {
						// onPatternStart fires only for the first cell, just before that cell's
						// onPatternCellAdded.
						if (pattern.size() == 1) {
							listener.onPatternStart();
						}
						listener.onPatternCellAdded(pattern);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the whole gesture to other handlers while input is off.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch wipes the pattern still shown from the last attempt.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternCleared();
			}
			clearPattern();
			inProgress = true;
			addHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Checks the samples batched into this event, oldest first, so a cell touched only by
			// an in-between sample is still added in order.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			// A lift with no cell hit reports nothing.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(pattern);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		}
		// The last finger position is the end of the trailing line drawn while a touch is in
		// progress.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		int color = mode == DisplayMode.Wrong ? Color.RED : 0xFF1E88E5;
		paint.setStyle(Paint.Style.STROKE);
		// Stroke widths scale with the ring radius: r/8 for rings, r/4 for the path, and filled
		// dots of radius r/3.
		paint.setStrokeWidth(r / 8);
		for (int row = 0; row < 3; row++) {
			for (int c = 0; c < 3; c++) {
				paint.setColor(pattern.contains(new Cell(row, c)) ? color : Color.GRAY);
				canvas.drawCircle(centerX(c), centerY(row), r, paint);
			}
		}
		paint.setColor(color);
		paint.setStrokeWidth(r / 4);
		for (int i = 0; i < pattern.size(); i++) {
			Cell a = pattern.get(i);
			float x = centerX(a.column), y = centerY(a.row);
			if (i + 1 < pattern.size()) {
				Cell b = pattern.get(i + 1);
				canvas.drawLine(x, y, centerX(b.column), centerY(b.row), paint);
			} else if (inProgress) {
				canvas.drawLine(x, y, touchX, touchY, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Cell a : pattern) {
			canvas.drawCircle(centerX(a.column), centerY(a.row), r / 3, paint);
		}
	}
}
