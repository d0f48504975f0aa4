/*
 * Shows one mask's recipe through a MaskFragment placed in the content root. The theme id from the
 * intent is applied before super.onCreate, and every visible period is bracketed by an analytics
 * session carrying the fragment's params.
 */
package com.briletec.masks.screens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briletec.masks.fragments.MaskFragment;
import com.briletec.masks.fragments.MasksFragment;
import com.briletec.masks.model.Mask;
import com.briletec.utils.FlurryUtils;

/**
 * The recipe of one mask, in the theme of its category.
 */
public class MaskActivity extends FragmentActivity {

	private MaskFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate so views are inflated with it; a missing
		// extra gives 0.
		setTheme(getIntent().getIntExtra(MasksFragment.KEY_THEME, 0));
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself, so a new one, and
		// the read of the Mask extra, happen only on first creation.
		fragment = (MaskFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = MaskFragment.newInstance((Mask)getIntent().getSerializableExtra(MaskFragment.KEY_MASK));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// fragment is assigned in onCreate, which runs before onStart, so it is set here; each
		// startSession is matched by endSession in onStop.
		FlurryUtils.startSession(this, fragment.getParams());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.endSession(this);
	}
}
