/*
 * Builds a grid of TableRows whose cells are TableCellWidget containers, addressed by row and
 * column, and draws grid lines behind each row. createCells must run first. It appends header
 * rows, then data rows whose index goes into mRowsMap, and records the counts that getCell,
 * addViewToCell and clearTable check against. Row clicks reach OnRowClickListener through onClick,
 * which maps the clicked row back to its data index.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.LinkedHashMap;

import junit.framework.Assert;

public class TableWidget extends TableLayout implements View.OnClickListener {

	protected int mHeaderRowCount;
	protected int mHeaderColCount;
	protected int mRowsCount;
	protected int mColumnsCount;
	protected LinkedHashMap<TableRow, Integer> mRowsMap;
	protected OnRowClickListener mOnRowClickListener;
	protected Paint mPaint;
	protected int mPaintColor;
	
	public TableWidget(Context context) {
		super(context);
	}
	
	public TableWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPaintColor(int color) {
		mPaintColor = color;
	}
	
	public void addViewToCell(int row, int col, View view) {
		// Cells are addressed in the full grid, header rows included, so row 0 is the first header
		// row when hRows is above 0.
		Assert.assertTrue(isAccessibleCell(row, col) && view != null);
		
		TableRow r = (TableRow) getChildAt(row);
		ViewGroup viewGroup = (ViewGroup) r.getChildAt(col);
		
		viewGroup.addView(view);
	}
	
	public TableCellWidget getCell(int row, int col) {
	
		Assert.assertTrue(isAccessibleCell(row,col));
		
		TableRow r = (TableRow) getChildAt(row);
		ViewGroup viewGroup = (ViewGroup) r.getChildAt(col);
		
		return (TableCellWidget) viewGroup;
	}
	
	/**
	 * Only upper bounds are checked, against the counts from the last createCells. After
	 * createCells(5, 3, ...) rows up to 4 and columns up to 2 pass. Before any createCells both
	 * counts are 0, so every call fails.
	 */
	private boolean isAccessibleCell(int row, int col) {
		int rows = mRowsCount-1;
		int cols = mColumnsCount-1;
		
		return (rows >= row && rows >= 0 && cols >= col && cols >= 0);
	}

	public void setColumnCellWidth(int col, int width) {
	}

	/**
	 * Both ranges are inclusive, and each cell goes through getCell, so an index past the last row
	 * or column fails its assertion.
	 */
	public void setCellsWidth(int startRow, int endRow, int startCol, int endCol, int width) {
		
		for (int row=startRow; row<=endRow; row++) {
			for (int col=startCol; col<=endCol; col++) {
				TableCellWidget tmpWidget = getCell(row,col);
				tmpWidget.setMinimumWidth(width);
			}
		}
	}

	// create header rows with specific column count
	private void createHeaderCells(int rows, int cols, int minCellWidth, int hRows, int hCols) {
		for (int row=0; row<hRows; row++) {
			TableRow tr = createTableRow(cols, minCellWidth);
			addView(tr);
		}
	}

	/**
	 * Rows are appended with addView after any children already present; only mRowsMap is cleared.
	 */
	public void createCells(int newRows, int newCols, int minCellWidth, int hRows, int hCols) {
		//store headers
		mHeaderRowCount = hRows;
		mHeaderColCount = hCols;
		
		// create header rows
		createHeaderCells(newRows, newCols, minCellWidth, hRows, hCols);
		
		// create/clear map of rows
		createOrClearRowsMap();
		
		//create rows (newrows-headercount)
		int computedRows = newRows-hRows;
		for (int row=0; row<computedRows; row++) {
			TableRow tr = createTableRow(newCols, minCellWidth);
			addView(tr);
			
			// add row to map
			mRowsMap.put(tr, row);
			
			// The listener is attached only if one is already registered, so setOnRowClickListener
			// must be called before createCells for rows to be clickable.
			if (mOnRowClickListener != null) {
				tr.setOnClickListener(this);
			}
		}
		
		//save new row counts & col counts
		mRowsCount = newRows;
		mColumnsCount = newCols;
	}
	
	private void createOrClearRowsMap() {
		if (mRowsMap == null) {
			mRowsMap = new LinkedHashMap<TableRow, Integer>();
		}

		if (!mRowsMap.isEmpty()) {
			mRowsMap.clear();
		}
	}
	
	private TableRow createTableRow(int cols, int minCellWidth) {
		TableRow tr = new TableRow(getContext());

		// Counts down from cols to 1, adding one cell per pass; the index itself is not used.
		for (int col=cols; --col >= 0;) {
			TableCellWidget tmpCell = new TableCellWidget(getContext());

			LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tmpCell.setOrientation(LinearLayout.HORIZONTAL);
			lpCell.weight = 1.0f;
			tmpCell.setGravity(Gravity.CENTER);
			tmpCell.setLayoutParams(lpCell);

			if (minCellWidth > 0)
				tmpCell.setMinimumWidth(minCellWidth);

			tr.addView(tmpCell, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		return tr;
	}

	/**
	 * A false flag skips the header rows or columns, which keep their views. Cells stay in place
	 * and only their children are removed.
	 */
	public void clearTable(boolean bClearRows, boolean bClearCols) {
		int startRow = bClearRows? 0 : mHeaderRowCount;
		int startCol = bClearCols? 0 : mHeaderColCount;
		
		for (int row=startRow; row<mRowsCount; row++) {
			for (int col=startCol; col<mColumnsCount; col++) {
				TableCellWidget tCell = getCell(row, col);
				tCell.removeAllViews();
			}
		}
	}
	
	public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
		mOnRowClickListener = onRowClickListener;
	}
	
	@Override
	public void onClick(View v) {
		if (mOnRowClickListener != null) {
			// pos is the data-row index stored by createCells; only data rows have this listener.
			Integer pos = mRowsMap.get(v);
			mOnRowClickListener.onRowClick(v, pos);
		}
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Lines are drawn before the row, so the row's content paints over them.
		drawLines(canvas, child);
		return super.drawChild(canvas, child, drawingTime);
	}	
	
	private void drawLines(Canvas canvas, View child) {
		// The paint takes the color current at creation, so setPaintColor only has an effect if
		// called before the first draw.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setColor(mPaintColor);
		}
		int x = child.getLeft();
		int y = child.getTop();
		int h = child.getBottom();
		int w = child.getRight();
		
		// Line along the row's bottom edge; every child must be a TableRow for the cast below.
		canvas.drawLine(x, h, w, h, mPaint);
		
		TableRow tr = (TableRow) child;
		for (int idx = 0;idx < tr.getChildCount(); idx++) {
			View col = tr.getChildAt(idx);
			// Cell coordinates are relative to the row, so the row's left and top are added to put
			// a vertical line at each cell's right edge.
			canvas.drawLine(x+col.getRight(), y+col.getTop(), x+col.getRight(), y+col.getBottom(), mPaint);
		}
	}
}
