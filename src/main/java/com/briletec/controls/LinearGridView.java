/*
 * Lays out every item of an ArrayAdapter as table rows, inflating a new row from rowLayout for
 * each group of columnsCount items and adding the adapter views to it. updateData() rebuilds the
 * whole table and is called by setAdapter(); changing the column count or row layout takes effect
 * only on the next rebuild. Clicks and long-clicks on each cell are forwarded with the item and
 * its index, and the listeners are read when the event fires, so they can be set at any time.
 */
package com.briletec.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.briletec.masks.R;

public class LinearGridView extends TableLayout {

	private ArrayAdapter<?> adapter = null;
	private OnItemClickListener clickListener = null;
	private OnItemLongClickListener longClickListener = null;
	
	private int rowLayout = 0;
	private int columnsCount = 1;
	
	public LinearGridView(Context context) {
		super(context);
	}
	
	public LinearGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearGridView);

		// Styleable indices 0 and 1 give the row layout id (default 0) and the column count
		// (default 1); the styled array is recycled once read.
		rowLayout = a.getResourceId(0, 0);
		columnsCount = a.getInteger(1, 1);

		a.recycle();
	}

	public void setAdapter(ArrayAdapter<?> adapter) {
		this.adapter = adapter;
		updateData();
	}
	
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
		this.longClickListener =  longClickListener;
	}
	
	public int getColumnsCount() {
		return columnsCount;
	}
	
	public void setColumnsCount(int columnsCount) {
		this.columnsCount = columnsCount;
	}
	
	public int getRowLayout() {
		return rowLayout;
	}
	
	public void setRowLayout(int rowLayoutId) {
		this.rowLayout = rowLayoutId;
	}
	
	public void updateData() {
		// Old rows are dropped first, so repeated calls don't duplicate cells.
		removeAllViews();

		if (adapter != null) {
			TableRow currentRow = null;
			for (int i = 0; i < adapter.getCount(); i++) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// A new row starts at each multiple of columnsCount; with 5 items and 3 columns,
				// rows start at i=0 and i=3, holding 3 and 2 cells. columnsCount must be positive,
				// because zero makes the modulo throw.
				if (i % columnsCount == 0) {
					currentRow = (TableRow)inflater.inflate(rowLayout, this, false);
					this.addView(currentRow);
				}
				
				// No convert view is passed, so every cell is created anew on each rebuild, with
				// the current row as parent for layout params.
				final View v = adapter.getView(i, null, currentRow);
				final Object object = adapter.getItem(i);
				final int position = i;
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onItemClick(object, position);
						}
					}
				});
				
				v.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The long press is consumed only when a listener is set; otherwise it
						// stays unconsumed and normal click handling can follow.
						boolean result = false;
						if (longClickListener != null) {
							longClickListener.onLongClick(object, position);
							result = true;
						}
						
						return result;
					}
				});
				
				currentRow.addView(v);
			}
		}
	}
	
	public interface OnItemClickListener {
		public void onItemClick(Object object, int position);
	}
	
	public interface OnItemLongClickListener {
		public void onLongClick(Object object, int position);
	}
	
}
