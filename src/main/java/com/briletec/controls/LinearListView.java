/*
 * Stacks every item of an ArrayAdapter vertically as child views. updateData() rebuilds all
 * children, and setAdapter() calls it; later adapter changes show only after another updateData()
 * call. Clicks and long-clicks on each child are forwarded with the item and its index, to
 * listeners read when the event fires.
 */
package com.briletec.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {

	private ArrayAdapter<?> adapter = null;
	private OnItemClickListener clickListener = null;
	private OnItemLongClickListener longClickListener = null;
	
	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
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
	
	public void updateData() {
		// Old children are dropped first, so repeated calls don't duplicate items.
		removeAllViews();

		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Passing null as the convert view builds a fresh view for each item on every
				// rebuild, with this layout as the parent for layout params.
				final View v = adapter.getView(i, null, this);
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
						// Returns true only when a long-click listener handled the press, leaving
						// it unconsumed otherwise.
						boolean result = false;
						if (longClickListener != null) {
							longClickListener.onLongClick(object, position);
							result = true;
						}
						
						return result;
					}
				});
				
				addView(v);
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
