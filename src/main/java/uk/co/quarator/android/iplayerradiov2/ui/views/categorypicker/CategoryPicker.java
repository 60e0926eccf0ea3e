/*
 * Shows categories in a horizontal RecyclerView that stays invisible until setCategories supplies
 * data. A click goes from the adapter through AdapterClickListener to onCategoryClicked, which
 * looks up the id and title and passes them to the CategorySelectedListener. The selected id is
 * stored here, so a selection made before setCategories is still applied to the adapter built
 * later. The last clicked position survives instance-state saving and is scrolled to on restore.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categorypicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.CategoriesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategorySelectedListener;

public final class CategoryPicker extends RecyclerView implements CategoriesView {
	private Categories categories;
	private String selectedCategoryId;
	private CategoryAdapter adapter;
	private CategorySelectedListener categoryPickerListener;
	/**
	 * Set to -1 until the first click.
	 */
	private int lastPosition = -1;

	/**
	 * One instance is shared by every adapter that setCategories creates.
	 */
	private AdapterClickListener adapterListener = new AdapterClickListener();

	private class AdapterClickListener implements CategoryAdapter.CategoryClickListener {
		@Override
		public void onCategorySelected(int index) {
			onCategoryClicked(index);
		}
	}

	public CategoryPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutManager(createLayoutManager(context));
		// Hidden until setCategories provides something to show.
		setVisibility(View.INVISIBLE);
	}

	public CategoryPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private LinearLayoutManager createLayoutManager(Context context) {
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		return llm;
	}


	@Override
	public void setCategorySelectedListener(CategorySelectedListener listener){
		this.categoryPickerListener = listener;
	}

	private void onCategoryClicked(int position) {
		lastPosition = position;
		// The position comes from an adapter built over this same categories object, so the lookup
		// matches the clicked row.
		Category category = categories.getCategory(position);
		notifyCategorySelected(category.getId(), category.getTitle());
	}

	private void notifyCategorySelected(String categoryId, String categoryTitle) {
		// Clicks made before a listener is set are dropped.
		if (categoryPickerListener != null) {
			categoryPickerListener.onCategorySelected(categoryId, categoryTitle);
		}
	}

	@Override
	public void setCategories(Categories categories) {
		this.categories = categories;
		// Each call builds a new adapter and reapplies the stored selection before the adapter is
		// attached.
		adapter = new CategoryAdapter(this.categories, adapterListener);
		if (selectedCategoryId != null) {
			adapter.setSelectedCategory(selectedCategoryId);
		}
		setAdapter(adapter);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setSelectedCategory(String categoryId) {
		selectedCategoryId = categoryId;
		// Before the first setCategories the id is only stored.
		if (adapter != null) {
			adapter.setSelectedCategory(selectedCategoryId);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state is the Bundle built by onSaveInstanceState below, with the parent's
		// state stored under "parent_state".
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("parent_state"));
		lastPosition = bundle.getInt("last_position");
		// A saved value of -1 means nothing was clicked, so no scroll is made.
		if( lastPosition != -1 ) {
			scrollToPosition(lastPosition);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putInt("last_position", lastPosition);
		bundle.putParcelable("parent_state", super.onSaveInstanceState());
		return bundle;
	}

}
