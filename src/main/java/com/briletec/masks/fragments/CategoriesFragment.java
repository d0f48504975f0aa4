/*
 * Lists the sub-categories of one Category in a ListView and opens the masks of a tapped entry,
 * either as a MasksFragment in a details pane beside the list or in a new MasksActivity.
 * setCategory must be called before onActivityCreated, which reads the category for the title and
 * the adapter. Tapping a locked entry starts a billing chain: getProducts fetches prices,
 * PurchaseDialog shows them, its onPurchase calls BillingManager.purchase, the returned
 * PurchaseRequest launches the purchase screen, and onActivityResult verifies the reply and
 * unlocks rows through processPurchase. currentPosition carries the entry being bought or shown
 * through these asynchronous steps. The BillingManager is bound in onActivityCreated and unbound
 * in onDestroyView.
 */
package com.briletec.masks.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briletec.billing.BillingManager;
import com.briletec.billing.ProductInfo;
import com.briletec.billing.PurchaseInfo;
import com.briletec.billing.PurchaseRequest;
import com.briletec.masks.R;
import com.briletec.masks.adapters.SubCategoriesAdapter;
import com.briletec.masks.dialogs.PurchaseDialog;
import com.briletec.masks.model.Category;
import com.briletec.masks.model.Rater;
import com.briletec.masks.screens.MasksActivity;
import com.briletec.masks.utils.Animations;
import com.briletec.server.data.JsResult;
import com.briletec.server.listeners.CallListener;
import com.briletec.utils.FlurryUtils;
import com.briletec.utils.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoriesFragment extends Fragment {
	// Keys for Bundle
	private static final String KEY_CURRENT_POSITION = "currentPosition";
	private static final String KEY_WAS_ANIMATION = "wasAnimation";
	// REQUEST
	private static final int REQ_PURCHASE = 1;
	// Elements of UI
	private ListView lvSubCategories;
	/**
	 * Parent category whose sub-categories are listed; it stays null until setCategory is called,
	 * and onActivityCreated, the price listener and processPurchase all dereference it.
	 */
	private Category category;
	private SubCategoriesAdapter adapter;
	/**
	 * True when the activity layout contains the details view; it decides between replacing the
	 * details fragment and starting MasksActivity.
	 */
	private boolean dualPane;
	/**
	 * Whether the bounce in startDropAnimation has already run for the shown list. A single-pane
	 * tap resets it so the bounce can run again, and it is kept across recreation through the
	 * bundle.
	 */
	private boolean wasAnimation = false;
	/**
	 * List position of the entry last tapped or shown. The price listener uses it to pick the
	 * dialog's item, and processPurchase uses it to reopen that entry.
	 */
	private int currentPosition = 0;
	// Implementation of billing
	private BillingManager billingManager = null;
	/**
	 * Only failures need handling: they show a billing_unavailable alert, while a successful
	 * connection needs no action.
	 */
	private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {		
		@Override
		public void onConnected() {		
		}
		
		@Override
		public void onError() {
			UiHelper.showAlert(getActivity(), R.string.billing_unavailable);
		}
	}; 
	
	/**
	 * Receives the ProductInfo list for the sku list built in the click listener and copies the
	 * prices, in the order returned, into the array handed to the dialog.
	 */
	private CallListener getProductsListener = new CallListener() {
		@Override
		public void onSuccess(JsResult result) {
			super.onSuccess(result);
			
			@SuppressWarnings("unchecked")
			ArrayList<ProductInfo> productsInfo = (ArrayList<ProductInfo>)result.getObject();
			// If no products come back, an alert is shown and no dialog opens.
			if(productsInfo.isEmpty()) {
				UiHelper.showAlert(getActivity(), R.string.products_not_found);
			} else {
				String[] cost = new String[productsInfo.size()];
				for(int i = 0; i < productsInfo.size(); i++) {
					cost[i] = productsInfo.get(i).getPrice();
				}
				
				PurchaseDialog.show(getActivity(), category, adapter.getItem(currentPosition), 
						currentPosition, cost, dialogListener);
			}
		}	
	};
	/**
	 * Handles the answer to a purchase request by its response code.
	 */
	private CallListener purchaseListener = new CallListener() {		
		@Override
		public void onSuccess(JsResult result) {
			super.onSuccess(result);
			// Get PurchaseIntent
			PurchaseRequest pr = (PurchaseRequest)result.getObject();
			// Get ResponseCode
			switch(pr.getResponseCode()) {
			case BillingManager.RESULT_OK:
				// Launches the purchase screen under REQ_PURCHASE, so onActivityResult can
				// recognise the reply.
				pr.send(getActivity(), REQ_PURCHASE);
				break;
			case BillingManager.RESULT_ITEM_ALREADY_OWNED:
				UiHelper.showAlert(getActivity(), R.string.purchase_already_owned);
				break;
			// Any other response code is reported through processError as a connection error.
			default:
				processError(JsResult.connectionError());
				break;
			}
		}
    };
	/**
	 * Buys the product id chosen in the dialog as an "inapp" item, with purchaseListener receiving
	 * the answer.
	 */
	private PurchaseDialog.DialogListener dialogListener = new PurchaseDialog.DialogListener() {		
		@Override
		public void onPurchase(String productId) {
			billingManager.purchase("inapp", productId, 
					false, purchaseListener);
		}
	};
	/**
	 * A tap has three outcomes. A locked entry starts a price query. In dual pane the details open
	 * at once. In single pane every visible row plays a drop animation, and the details open when
	 * the first row's animation ends.
	 */
	private AdapterView.OnItemClickListener subCategoryClickListener = 
			new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Category selectedCategory = (Category)parent.getItemAtPosition(position);
			
			if(!selectedCategory.checkAvailable()) {
				// Request product prices, then show the purchase dialog
				if(dialogListener != null) {
					// Stored before the asynchronous request, so the price and purchase callbacks
					// know which entry is being bought.
					currentPosition = position;
					// Prices are asked for three products: the sub-category's own, the parent
					// category's and "all_masks". processPurchase treats buying any one of them as
					// unlocking this entry.
					ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(
							adapter.getItem(currentPosition).getProductId(),
							CategoriesFragment.this.category.getProductId(),
							"all_masks"));	
					billingManager.getProducts("inapp",
							skuList, getProductsListener);
				}
			} else if(dualPane) {
				showDetails(position);
			} else {
				// The list is disabled for the animation so that another tap cannot start a second
				// transition; onAnimationEnd enables it again.
				parent.setEnabled(false);
				wasAnimation = false;
				if(parent.getChildCount() > 0) {
					AnimationSet animationSet = Animations.getDropAnimation(900, false);
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {	
							parent.setEnabled(true);
							showDetails(position);
						}
					});
					parent.getChildAt(0).startAnimation(animationSet);
				}
				
				// The remaining rows get the same drop animation with no listener, so only the
				// first row triggers showDetails.
				for(int i = 1; i < parent.getChildCount(); i++) {
					parent.getChildAt(i).startAnimation(Animations.getDropAnimation(900, false));
				}
			}
		}				
	};

	public CategoriesFragment() {		
	}
	
	/**
	 * Bounces each visible row once per shown list, in single-pane mode only. wasAnimation becomes
	 * true only when rows exist, so a call made before the list has laid out children leaves the
	 * bounce to run later.
	 */
	public void startDropAnimation() {
		if(!dualPane && !wasAnimation) {
			wasAnimation = lvSubCategories.getChildCount() > 0;
			for(int i = 0; i < lvSubCategories.getChildCount(); i++) {
				lvSubCategories.getChildAt(i).startAnimation(
						Animations.getBounceAnimation(getActivity(), 3, 4f * lvSubCategories.getChildCount() / i, 400, 700));					
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categories, container, false);
		lvSubCategories = (ListView)view.findViewById(R.id.lv_sub_categories);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// Title
		FragmentActivity activity = getActivity();
		// category must already be set through setCategory at this point.
		activity.setTitle(category.getName());
		adapter = new SubCategoriesAdapter(activity, Category.getCategories(category.getId(), 
				category.getProductId(), Rater.getExcludedCategory()));
		lvSubCategories.setOnItemClickListener(subCategoryClickListener);
		lvSubCategories.setAdapter(adapter);
		// Set Activity
		purchaseListener.setActivity(activity);
		getProductsListener.setActivity(activity);
		// Dialog
		if(savedInstanceState != null) {
			// A PurchaseDialog restored by the FragmentManager after recreation no longer holds a
			// listener, so it is found by its tag and given this instance's dialogListener.
			FragmentManager fm = activity.getSupportFragmentManager();
			// Find dialogs. 
			PurchaseDialog pd = (PurchaseDialog)fm.findFragmentByTag("PurchaseDialog");
			if(pd != null) {
				pd.setDialogListener(dialogListener);
			}
		}
		
		// Check whether the details pane is present
		dualPane = activity.findViewById(R.id.details) != null;
		if(savedInstanceState != null) {
			// Restore last state for checked position.
			currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION, 0);
			wasAnimation = savedInstanceState.getBoolean(KEY_WAS_ANIMATION, false);
		}
		if(dualPane) {
			// In two-pane mode, list items are single-choice
			lvSubCategories.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			if(savedInstanceState == null) {
				// On first creation in dual pane, the entry at currentPosition (0) is shown after
				// 250 ms. After recreation this step is skipped, since the FragmentManager
				// restores the details fragment itself.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showDetails(currentPosition);
					}
				}, 250L);
			}
		}
		// Implement billing
		billingManager = new BillingManager(activity, billingListener);
		billingManager.bind();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_POSITION, currentPosition);
		outState.putBoolean(KEY_WAS_ANIMATION, wasAnimation);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the result code and REQ_PURCHASE must match. Anything else, including an unrelated
		// request code, is logged only as a cancelled purchase.
		if(resultCode == Activity.RESULT_OK && requestCode == REQ_PURCHASE) {
			PurchaseInfo purchaseInfo = new PurchaseInfo(data);
			// 0: OK, 7: item already owned
			if(purchaseInfo.getResponseCode() == BillingManager.RESULT_OK ||
					purchaseInfo.getResponseCode() == BillingManager.RESULT_ITEM_ALREADY_OWNED) {
				 // verify is given a fixed string. Only a purchase that passes is recorded and
				 // applied; a failed check is only logged, and the user sees no alert.
				 if (purchaseInfo.verify( 
						 "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnA+0H6aCD8Z8R1DUtuSg"
						 +"c2tA9GKLpvavNiL+jogh9q2psqQOK5P9yfnnHBZj41pbO6m68VD4+61N82TEKHH"
						 +"3Fn1U3fWoU5sLw3GOrJp9EKsErF375uK7QbzFBOeoKlUzHlJc84MkmzEIzPm6Pe"
						 +"3Pp2ogcIcQt4/ZH8ptlNP9oNwxssX9tS8+yolvogcGdK4cRlAgmsnNiH8hQw6Ps"
						 +"3vdYNXnjUasSyzsqx+Bbjl7qIg3QnZXdhE7GowSkJqeO1U8Llwtj+XfEX94h0lg"
						 +"K+aVJykR51dEn/p/0WVKNyhMiQkUq96VbEc1SUHmgSk3XxxZvkx/qXDX3djbw3i"
						 +"9EIMLawIDAQAB")) {
					 FlurryUtils.logFlurryEvent("Purchase verified", new String[]{"productId", purchaseInfo.getProductId()});
					processPurchase(purchaseInfo.getProductId(), 
							purchaseInfo.getDataString(), purchaseInfo.getSignature());
				} else {
					FlurryUtils.logFlurryEvent("Purchase is not valid", new String[]{"productId", purchaseInfo.getProductId()});
				}
			} else {
				// Any other response code inside a successful result shows the purchase_error
				// alert.
				UiHelper.showAlert(getActivity(), R.string.purchase_error);
			}
		} else {
			FlurryUtils.logFlurryEvent("Purchase cancelled");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		
		if(billingManager != null)
			billingManager.unbind();
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * Records the purchase, then recomputes availability for every listed row. A row is unlocked
	 * if the bought id is the parent's product, "all_masks" or its own product id, and otherwise
	 * keeps its checkAvailable result. For example, buying the parent's product unlocks every row.
	 * The local variable category shadows the field, so this.category refers to the parent.
	 */
	private void processPurchase(String productId, String dataString, String signature) {
		Category.purchase(productId, dataString, signature);
		for(int i = 0; i < adapter.getCount(); i++) {
			Category category = adapter.getItem(i);
			
			boolean available = productId.equals(this.category.getProductId()) ||
					productId.equals("all_masks") || 
					productId.equals(category.getProductId()) ||
					category.checkAvailable();
			category.setAvailable(available);
		}

		adapter.notifyDataSetChanged();
		
		// After 250 ms the purchased entry is tapped again; it now passes checkAvailable and
		// opens.
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				// lvSubCategories stands in as parent with a null view, which onItemClick does not
				// read.
				subCategoryClickListener.onItemClick(lvSubCategories, null, currentPosition, 0);
			}
		}, 250L);
	}
	
	/**
	 * Records index as currentPosition. In single pane it starts MasksActivity with the chosen
	 * sub-category and the parent's theme. In dual pane it checks the row and replaces the details
	 * only when they do not already show the same index.
	 */
	private void showDetails(int index) {
		currentPosition = index;
		
		if(!dualPane) {
			// Launch a new activity to display the masks of the selected category.
			Intent intent = new Intent(getActivity(), MasksActivity.class);
			intent.putExtra(MasksFragment.KEY_CATEGORY, adapter.getItem(index));	
			intent.putExtra(MasksFragment.KEY_THEME, category.getTheme());
			UiHelper.showActivity(getActivity(), intent);
			getActivity().overridePendingTransition(R.anim.open_alpha, R.anim.alpha);
		} else {
			// Check what fragment is shown, replace if needed.
			lvSubCategories.setItemChecked(index, true);
			FragmentManager fragmentManager = getFragmentManager();
			if(fragmentManager != null) {
				MasksFragment masksFragment = null;
				Fragment fragment = fragmentManager.findFragmentById(R.id.details);
				if(fragment instanceof MasksFragment) {
					masksFragment = (MasksFragment)fragment;
				} else {
					// Another fragment is shown, go back to the masks list.
					fragmentManager.popBackStack();
				}
				
				if(masksFragment == null || masksFragment.getIndex() != index) {
					// The theme is passed as 0 on this path.
					masksFragment = MasksFragment.newInstance(adapter.getItem(index), index, 0);
					// Execute a transaction, replacing any existing fragment.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, masksFragment).setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
				}
			}
		}
	}
}
