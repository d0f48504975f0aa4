/*
 * Shows the masks of one sub-category in a grid and opens a tapped mask, either as a MaskFragment
 * in the details pane (added to the back stack) or in MaskActivity. newInstance puts the category,
 * its list index and a theme into the arguments, which the getters read back; CategoriesFragment
 * compares getIndex to avoid rebuilding the same grid. A tap plays a drop animation on every
 * visible cell, and the mask opens when the first cell's animation ends. Column width is derived
 * from the screen width in getColumnWidth.
 */
package com.briletec.masks.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.briletec.masks.R;
import com.briletec.masks.adapters.MasksAdapter;
import com.briletec.masks.model.Category;
import com.briletec.masks.model.Mask;
import com.briletec.masks.screens.MaskActivity;
import com.briletec.masks.utils.Animations;
import com.briletec.utils.FlurryUtils;
import com.briletec.utils.UiHelper;

public class MasksFragment extends Fragment {
	// Keys for Bundle
	public static final String KEY_CATEGORY = "category";
	/**
	 * List position of the category in CategoriesFragment, read back through getIndex.
	 */
	public static final String KEY_INDEX = "index";
	public static final String KEY_THEME = "theme";
	private static final String KEY_WAS_ANIMATION = "wasAnimation";
	// Item width in dp
	private static final int ITEM_WIDTH = 168;
	// Elements of UI
	private GridView gvMasks;
	private MasksAdapter adapter;
	/**
	 * True when the activity has the details view; it selects both the drop animation variant and
	 * how a mask is opened.
	 */
	private boolean dualPane;
	/**
	 * False until the first resume and again after each tap. onResume then refreshes the adapter
	 * once and sets it, and the value is saved in the bundle.
	 */
	private boolean wasAnimation = false;	
	private AdapterView.OnItemClickListener masksClickListener = 
			new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// The grid stays disabled until the first cell's animation ends, which blocks a second
			// tap during the transition.
			parent.setEnabled(false);
			wasAnimation = false;
			if(parent.getChildCount() > 0) {
				AnimationSet set = Animations.getDropAnimation(900, dualPane);
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {					
					}				
					@Override
					public void onAnimationRepeat(Animation animation) {				
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						parent.setEnabled(true);
						// A fragment already being removed, for example after another sub-category
						// was chosen, does not open the mask.
						if(!isRemoving()) {
							showDetails(position);
						}
					}
				});
				parent.getChildAt(0).startAnimation(set);
			}
			// The remaining cells animate without a listener, so showDetails runs once.
			for(int i = 1; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).startAnimation(Animations.getDropAnimation(900, dualPane));
			}
		}    
	};

	public MasksFragment() {
	}
	
	public static MasksFragment newInstance(Category category, int index, int theme) {
		MasksFragment fragment = new MasksFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(KEY_CATEGORY, category);
		args.putInt(KEY_INDEX, index);
		args.putInt(KEY_THEME, theme);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public Category getCategory() {
		return (Category)getArguments().getSerializable(KEY_CATEGORY);
	}
	
	public int getIndex() {
		return getArguments().getInt(KEY_INDEX, 0);
	}
	
	public int getTheme() {
		return getArguments().getInt(KEY_THEME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		
		if(container == null) 
            return null;
		
		view = inflater.inflate(R.layout.fragment_masks, container, false);
		gvMasks = (GridView)view.findViewById(R.id.gv_masks);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Check whether the details pane is present
		dualPane = getActivity().findViewById(R.id.details) != null;
		if(savedInstanceState != null) {
			wasAnimation = savedInstanceState.getBoolean(KEY_WAS_ANIMATION, false);
		}
		
		Category category = getCategory();
		// Title
		FragmentActivity activity = getActivity();
		// In dual pane the title is the parent category's name, since the list beside the grid
		// belongs to the parent; otherwise it is this sub-category's name.
		activity.setTitle(dualPane ? Category.getCategory(category.getParentId()).getName() : 
			category.getName());	
		gvMasks.setColumnWidth(MasksFragment.getColumnWidth(activity));
		adapter = new MasksAdapter(activity, Mask.getMasks(category.getId()));		
		gvMasks.setOnItemClickListener(masksClickListener);
		gvMasks.setAdapter(adapter);
	}	
	
	@Override
	public void onResume() {
		super.onResume();		
		// The grid's cells are rebuilt on the first resume and on the first resume after each tap.
		if(!wasAnimation) {
			adapter.notifyDataSetChanged();
			wasAnimation = true;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(dualPane) {
			FlurryUtils.logFlurryEvent(getClass().getSimpleName(), true, getParams());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if(dualPane) {
			FlurryUtils.endTimedEvent(getClass().getSimpleName());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_WAS_ANIMATION, wasAnimation);
	}
	
	public String[] getParams() {
		Category category = getCategory();
		return category != null ? new String[] {
		        "Subcategory id", String.valueOf(category.getId()), "Subcategory name", category.getName()
			} : new String[]{};
	}
	
	/**
	 * Fits as many columns of ITEM_WIDTH dp as the screen allows, at least two, then splits the
	 * full width evenly. If itemWidth is 336 px, a 720 px screen gives 2 columns of 360 px, a 1600
	 * px screen gives 4 of 400 px, and a 480 px screen gives 1, which is raised to 2 columns of
	 * 240 px.
	 */
	public static int getColumnWidth(Context context) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int itemWidth = UiHelper.dpToPx(context, ITEM_WIDTH);	
		int columnCount = screenWidth / itemWidth;
		
		if(columnCount < 2) {
			columnCount = 2;
		}
		
		return screenWidth / columnCount;
	}
	
	private void showDetails(int index) {
		if(dualPane) {
			// Make new fragment to show this selection.
			MaskFragment maskFragment = MaskFragment.newInstance(adapter.getItem(index));
			// Execute a transaction, replacing any existing fragment.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Only the pop-exit animation is custom. The back-stack entry lets Back return to the
			// grid, and CategoriesFragment.showDetails pops it when another sub-category is
			// chosen.
			ft.setCustomAnimations(0, 0, 0, R.anim.close_up_fragment)
				.replace(R.id.details, maskFragment).setTransition(
				FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();			
		} else {
			// Launch a new activity to display the selected mask.
			Intent intent = new Intent(getActivity(), MaskActivity.class);
			intent.putExtra(MaskFragment.KEY_MASK, adapter.getItem(index));
			// The theme from the arguments is passed on to MaskActivity.
			intent.putExtra(KEY_THEME, getTheme());
			UiHelper.showActivity(getActivity(), intent);
			getActivity().overridePendingTransition(R.anim.open_alpha, R.anim.alpha);
		}
	}
}
