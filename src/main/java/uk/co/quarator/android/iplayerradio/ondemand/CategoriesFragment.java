/*
 * Shows the top-level categories and, on a tap, opens either a subcategory screen or a programme
 * search for that category. Categories come in from outside through onCategoriesReceived. If they
 * arrive before the view exists, onViewCreated renders them once the list view and spinner have
 * been found. The adapter and the click listener both work on mCategories, so list positions map
 * straight onto that list.
 */
package uk.co.quarator.android.iplayerradio.ondemand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.categories.CategoriesListAdapter;
import uk.co.quarator.android.iplayerradio.categories.CategorySearchActivity;
import uk.co.quarator.android.iplayerradio.categories.SubCategoriesActivity;
import uk.co.quarator.android.iplayerradio.model.Category;

public class CategoriesFragment  extends Fragment {

	public static final String TAG = CategoriesFragment.class.getName();

	private CategoriesListAdapter mCategoriesAdapter;
	private View mCategoriesSpinner;
	/**
	 * Stays null until onCategoriesReceived runs; isCategoryListReady reads null as "not loaded
	 * yet".
	 */
	private List<Category> mCategories;
	private ListView mCategoryListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.categories, container, false);
		return rootView;
	}

	protected String getTextTitle() {
		return getResources().getString(R.string.categories);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mCategoryListView = (ListView) view.findViewById(R.id.categories_list);
		mCategoriesSpinner = view.findViewById(R.id.categories_spinner);

		if (isCategoryListReady()) {
			renderCategoriesList();
		}
	}

	private boolean isCategoryListReady() {
		return mCategories != null;
	}

	private void renderCategoriesList() {

		mCategoriesSpinner.setVisibility(View.GONE);

		// An empty list shows the no-categories message and leaves the list view without an
		// adapter.
		if (mCategories.size() == 0) {
			getView().findViewById(R.id.categories_no_categories_found).setVisibility(View.VISIBLE);
		} else {
			mCategoriesAdapter = new CategoriesListAdapter(getActivity(), mCategories);
			showTopLevelCategories();
		}
	}

	/**
	 * Uses the views found in onViewCreated, so a caller can check hasView first. The list is
	 * stored as given.
	 */
	public void onCategoriesReceived(List<Category> category) {

		mCategories = category;
		// Hide the loading spinner in any case
		mCategoriesSpinner.setVisibility(View.GONE);
		showTopLevelCategories();
	}

	private void showTopLevelCategories() {
		// The adapter is built once; later lists update it in place and notify it so the existing
		// list view redraws.
		if (mCategoriesAdapter == null) {
			mCategoriesAdapter = new CategoriesListAdapter(getActivity(), mCategories);
		} else {
			mCategoriesAdapter.setCategories(mCategories);
			mCategoriesAdapter.notifyDataSetChanged();
		}
		mCategoryListView.setAdapter(mCategoriesAdapter);
		// The listener is reattached on every call and reads mCategories at click time, so it
		// indexes the latest list.
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = mCategories.get(position);
				
				ArrayList<Category> subcategories = mCategories.get(position).getNarrower();
				// A category with at least one narrower category opens the subcategory screen; a
				// null or empty narrower list goes straight to programme search.
				if (subcategories != null && subcategories.size() > 0) {
					showSubcategories(category, subcategories);
				} else {
					showProgrammesInCategory(category);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void showSubcategories(Category category, ArrayList<Category> subcategories) {
		Intent intent = new Intent(getActivity(), SubCategoriesActivity.class);
		intent.putExtra("category", category);
		intent.putParcelableArrayListExtra("categories", subcategories);
		intent.putExtra("categoryName", category.getTitle());

		startActivity(intent);
	}

	public void showProgrammesInCategory(Category category) {
		Intent intent = new Intent(getActivity(), CategorySearchActivity.class);
		intent.putExtra("categoryName", category.getTitle());
		intent.putExtra("category", category);
		startActivity(intent);
	}

	/**
	 * Lets a caller confirm the view exists before delivering categories.
	 */
	public boolean hasView() {
		return getView() != null;
	}
}
