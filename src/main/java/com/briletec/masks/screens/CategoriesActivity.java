package com.briletec.masks.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briletec.masks.R;
import com.briletec.masks.fragments.CategoriesFragment;
import com.briletec.masks.fragments.MasksFragment;
import com.briletec.masks.model.Category;

/**
 * The subcategories of one category, in its theme. A large-screen layout adds the details pane.
 */
public class CategoriesActivity extends FragmentActivity {

	private CategoriesFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Category category = (Category)getIntent().getSerializableExtra(MasksFragment.KEY_CATEGORY);
		setTheme(category.getTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		// A restored fragment has lost its category, so it is set again before it is created.
		fragment = (CategoriesFragment)getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment == null) {
			fragment = new CategoriesFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
		fragment.setCategory(category);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The rows are laid out by the time the window gets focus.
		if (hasFocus) {
			fragment.startDropAnimation();
		}
	}

	/**
	 * The purchase flow is started from the activity, so its result is handed on to the fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
