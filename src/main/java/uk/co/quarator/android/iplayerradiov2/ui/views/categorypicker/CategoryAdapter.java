/*
 * Binds each category title into a TextView row and adds an accessibility description from a
 * string resource. Clicks are reported by adapter position to a CategoryClickListener. At most one
 * row is marked selected, and it is tracked by position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categorypicker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;

class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
	private final Categories categories;
	private final CategoryClickListener listener;
	/**
	 * A value of -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	CategoryAdapter(final Categories categories, CategoryClickListener listener) {
		this.categories = categories;
		this.listener = listener;
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_picker_element, parent, false);
		return new CategoryViewHolder((TextView) itemView);
	}

	@Override
	public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
		Category category = categories.getCategory(position);
		final TextView label = holder.getLabel();
		label.setText(category.getTitle());
		label.setContentDescription(label.getResources().getString(R.string.category_label, category.getTitle()));
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The position is read when the click happens, not captured at bind time, so the
				// click reports the row's current position even if items have moved since binding.
				notifyCategoryClicked(holder.getAdapterPosition());
			}
		});
		// Selected state is set in both directions, so a recycled view never keeps a highlight
		// from the row it showed before.
		label.setSelected(selectedPosition == position);
	}

	private void notifyCategoryClicked(int index) {
		listener.onCategorySelected(index);
	}

	@Override
	public int getItemCount() {
		return categories.getCount();
	}

	public void setSelectedCategory(String categoryId) {
		// Example: moving the selection from position 2 to 5 rebinds rows 5 and 2, which turns the
		// first on and the second off. The same id again changes nothing. If the lookup gives -1,
		// only the old row is refreshed, which leaves no row selected.
		int pos = categories.findIndex(categoryId);
		if (pos != selectedPosition) {
			int oldPos = this.selectedPosition;
			selectedPosition = pos;
			if(pos != -1){
				notifyItemChanged(pos);
			}
			if( oldPos != -1 ) {
				notifyItemChanged(oldPos);
			}
		}
	}


	/**
	 * Receives the adapter position of a clicked category.
	 */
	public interface CategoryClickListener {
		void onCategorySelected(int position);
	}
}
