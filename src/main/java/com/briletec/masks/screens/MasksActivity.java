/*
 * Shows the masks of one subcategory through a MasksFragment placed in the content root. The theme
 * id from the intent is applied before super.onCreate and also handed to the fragment, and every
 * visible period is bracketed by an analytics session carrying the fragment's params.
 */
package com.briletec.masks.screens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briletec.masks.fragments.MasksFragment;
import com.briletec.masks.model.Category;
import com.briletec.utils.FlurryUtils;

/**
 * The masks of one subcategory, in the theme of its category.
 */
public class MasksActivity extends FragmentActivity {

	private MasksFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept in a local because the same id is passed both to setTheme and to the new fragment.
		int theme = getIntent().getIntExtra(MasksFragment.KEY_THEME, 0);
		setTheme(theme);
		super.onCreate(savedInstanceState);

		fragment = (MasksFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			// The Category extra and theme are read only on first creation; a restored fragment
			// keeps its own arguments.
			fragment = MasksFragment.newInstance(
					(Category)getIntent().getSerializableExtra(MasksFragment.KEY_CATEGORY), 0, theme);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with endSession in onStop, so start and stop calls alternate.
		FlurryUtils.startSession(this, fragment.getParams());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.endSession(this);
	}
}
