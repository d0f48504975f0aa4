/*
 * Shows one Mask's recipe: its name, description, time with an animated clock sector, ingredients,
 * instruction and effect, plus a favorite toggle in the options menu. newInstance stores the mask
 * in the fragment arguments, and getMask reads it back wherever it is needed, so the mask survives
 * recreation. In dual pane, onStart and onStop open and close a timed analytics event named after
 * the class, with getParams supplying the mask's id and name.
 */
package com.briletec.masks.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.briletec.controls.LinearListView;
import com.briletec.controls.TextViewEx;
import com.briletec.masks.R;
import com.briletec.masks.adapters.IngredientsAdapter;
import com.briletec.masks.controls.AnimatedSector;
import com.briletec.masks.model.Favorite;
import com.briletec.masks.model.Ingredient;
import com.briletec.masks.model.Mask;
import com.briletec.masks.utils.Animations;
import com.briletec.utils.FlurryUtils;

public class MaskFragment extends Fragment {
	// Keys for Bundle
	public static final String KEY_MASK = "mask";
	// Time const
	private static final int OVERNIGHT = -1;
	// Elements of UI
	private MenuItem actionFavorite;
	private TextViewEx tvMaskTitle;
	private TextViewEx tvDescription;
	private TextViewEx tvTime;
	private AnimatedSector clock;
	private LinearListView lvIngredients;
	private TextViewEx tvInstruction;
	private TextViewEx tvEffect;
	private IngredientsAdapter adapter;
	/**
	 * True when the activity layout has the details view; only then is the timed event logged.
	 */
	private boolean dualPane;

	public MaskFragment() {		
	}
	
	/**
	 * The default constructor stays public so the framework can re-create the fragment, and the
	 * serialized mask in the arguments is restored with it.
	 */
	public static MaskFragment newInstance(Mask mask) {
		MaskFragment fragment = new MaskFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(KEY_MASK, mask);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public Mask getMask() {
		// Requires arguments set by newInstance; without them getArguments returns null.
		return (Mask)getArguments().getSerializable(KEY_MASK);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		
		// With no container there is nothing to attach to, so no view is inflated.
		if(container == null) 
            return null;

		view = inflater.inflate(R.layout.fragment_mask, container, false);
		tvMaskTitle = (TextViewEx)view.findViewById(R.id.tv_mask_title);
		tvDescription = (TextViewEx)view.findViewById(R.id.tv_description);
		tvTime = (TextViewEx)view.findViewById(R.id.tv_time);
		lvIngredients = (LinearListView)view.findViewById(R.id.lv_ingredients);
		tvInstruction = (TextViewEx)view.findViewById(R.id.tv_instruction);
		tvEffect = (TextViewEx)view.findViewById(R.id.tv_effect);
		clock = (AnimatedSector)view.findViewById(R.id.clock);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Check whether the details pane is present
		dualPane = getActivity().findViewById(R.id.details) != null;
		// Animation
		if(savedInstanceState == null && getView() != null) {
			// Only on first creation.
			getView().startAnimation(Animations.getBounceAnimation(getActivity(), 3, 6, 200, 700));
		}
		
		Mask mask = getMask(); 
		// Title
		FragmentActivity activity = getActivity();
		activity.setTitle(R.string.recipe);
		// Content
		tvMaskTitle.setText(mask.getName().toUpperCase());
		tvDescription.setText(mask.getDescription());			
		// Overnight fills the clock to 100. Otherwise the minutes are scaled by 5/3 with integer
		// division, so an hour maps to 100: 15 min gives 25, 60 min gives 100, and 10 min gives
		// 16.
		if(mask.getTime() == OVERNIGHT) {
			tvTime.setText(getString(R.string.overnight));
			clock.setEndValue(100);
		} else {
			tvTime.setText(String.valueOf(mask.getTime()) + " " + getString(R.string.minute));
			clock.setEndValue(mask.getTime() * 5 / 3);
		}
		tvInstruction.setText(mask.getInstruction());
		tvEffect.setText(mask.getEffect());
		
		// On recreation the duration is 0, so the clock jumps to its end value instead of
		// animating again.
		if(savedInstanceState != null) {
			clock.setDuration(0);
		}	
		clock.startAnimation();
		
		// Without this call onCreateOptionsMenu is never invoked and the favorite action is
		// missing.
		setHasOptionsMenu(true);
		adapter = new IngredientsAdapter(activity, Ingredient.getIngredients(mask.getId()));
		lvIngredients.setAdapter(adapter);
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
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	    inflater.inflate(R.menu.favorite, menu);
	    actionFavorite = menu.findItem(R.id.action_favorite);
	    Mask mask = getMask();
	    // The icon is switched to selected only for an existing favorite; otherwise the menu
	    // resource's icon stays.
	    if(Favorite.isFavorite(mask.getId())) {
	    	actionFavorite.setIcon(R.drawable.ab_button_favorites_selected);
	    }
	    
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean isHandled = false;
		switch (item.getItemId()) {	    
	    case R.id.action_favorite:
	        setSelectFavorite();
	        isHandled = true;
	        break;
	    default:
	    	// Items other than favorite are passed to the default handling.
	    	isHandled = super.onOptionsItemSelected(item);
	        break;
	    }
	    
	    return isHandled;
	}
	
	/**
	 * Alternating key and value strings for analytics; an empty array when there is no mask.
	 */
	public String[] getParams() {
		Mask mask = getMask(); 
		return mask != null ? new String[] {
		        "Mask id", String.valueOf(mask.getId()), "Mask name", mask.getName()
			} : new String[]{};
	}
	
	/**
	 * Toggles the favorite state, logs the change and swaps the icon. It relies on actionFavorite
	 * having been set in onCreateOptionsMenu.
	 */
	private void setSelectFavorite() {
		Mask mask = getMask(); 
		if(Favorite.isFavorite(mask.getId())) {
			FlurryUtils.logFlurryEvent("Removed from favorites", new String[]{"Mask id", String.valueOf(mask.getId()),
					"Mask name", mask.getName()});
			Favorite.remove(mask.getId());
			actionFavorite.setIcon(R.drawable.ab_button_favorites_normal);
		} else {
			FlurryUtils.logFlurryEvent("Added to favorites", new String[]{"Mask id", String.valueOf(mask.getId()),
					"Mask name", mask.getName()});
			Favorite.add(mask.getId());
			actionFavorite.setIcon(R.drawable.ab_button_favorites_selected);
		}
	}
}
