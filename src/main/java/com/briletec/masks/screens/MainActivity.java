/*
 * Builds the launcher screen: a LinearGridView filled with the categories under parent id 0, and a
 * tap handler that puts the tapped Category into an intent and opens CategoriesActivity through
 * UiHelper. After the grid is set up it asks Rater whether to show its rating prompt.
 */
package com.briletec.masks.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briletec.controls.LinearGridView;
import com.briletec.masks.R;
import com.briletec.masks.adapters.CategoriesAdapter;
import com.briletec.masks.fragments.MasksFragment;
import com.briletec.masks.model.Category;
import com.briletec.masks.model.Rater;
import com.briletec.utils.UiHelper;

/**
 * The launcher: the top-level categories. A tap opens the category's subcategories.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LinearGridView gvCategories = (LinearGridView)findViewById(R.id.gv_categories);
		gvCategories.setOnItemClickListener(new LinearGridView.OnItemClickListener() {
			@Override
			public void onItemClick(Object object, int position) {
				// object is the adapter's item at the tapped position, so the cast holds because
				// CategoriesAdapter is built from Category objects.
				Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
				intent.putExtra(MasksFragment.KEY_CATEGORY, (Category)object);
				UiHelper.showActivity(MainActivity.this, intent);
			}
		});
		// Parent id 0 selects the top-level categories; the tests build the Face category with id
		// 1 and parent 0.
		gvCategories.setAdapter(new CategoriesAdapter(this, Category.getCategories(0)));

		Rater.showRateDialog(this);
	}
}
