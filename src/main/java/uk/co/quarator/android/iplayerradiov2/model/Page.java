package uk.co.quarator.android.iplayerradiov2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models plus a total count, which may exceed the number of models held here.
 */
public final class Page<MODEL_TYPE> {

	private List<MODEL_TYPE> modelList;

	protected int totalCount = 0;
	
	public Page() {
		this.modelList = new ArrayList<MODEL_TYPE>(); 
	}
	
	/**
	 * Keeps the given list itself, so later changes to it show through this page.
	 */
	public Page(List<MODEL_TYPE> modelList) {
		this.modelList = modelList; 
	}

	public int size() {
		return this.modelList.size();
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * The total count is set by hand and is never kept in step with add or remove.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<MODEL_TYPE> getModelList() {
		return this.modelList;
	}

	public void add(Page<MODEL_TYPE> pageToAdd) {
		this.modelList.addAll(pageToAdd.getModelList());	
	}
	
	/**
	 * Get a sublist of the pages modelList as a new page.
	 * This method is not totalCount aware:
	 * modifying the sublist will have unknown results.
	 * See List.subList
	 * 
	 * @param fromIndex a zero index inclusive value
	 * @param toIndex a zero index value which is not included
	 * @return a new page with the contents of modelList.subList(fromIndex, toIndex)
	 */
	public Page<MODEL_TYPE> subList(int fromIndex, int toIndex) {
		// The new page shares its backing list with this one, and its total count starts at 0.
		return new Page<MODEL_TYPE>(this.modelList.subList(fromIndex, toIndex));	
	}

	public void add(MODEL_TYPE item) {
		this.modelList.add(item);	
	}
	
	public void remove(MODEL_TYPE item) {
		// Removes only the first equal item; an item that is absent is ignored.
		this.modelList.remove(item);	
	}
	
	public boolean isEmpty() {
		return this.modelList.isEmpty();
	}

	public MODEL_TYPE get(int i) {
		return this.modelList.get(i);
	} 

}
