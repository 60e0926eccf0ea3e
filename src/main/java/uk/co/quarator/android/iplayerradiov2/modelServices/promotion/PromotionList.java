package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Model class for the list of promotions.
 */
public final class PromotionList implements Iterable<Promotion>{
    
    // Storage
    private List<Promotion> promotions;
    
    // Meta
    private int totalCount;
    /**
     * Stays false until setHasNextPage is called; add and addSupportedPromotions never change it.
     */
    private boolean hasNextPage  = false;
    
    /**
     * The list passed in is used as is, not copied, so later changes to it show up here and the
     * reverse.
     */
    public PromotionList(final List<Promotion> promotions) {
        this.promotions = promotions;
    }
    
    public PromotionList() {
        this(new ArrayList<Promotion>());
    }

    /**
     * Whether the list contains more than zero promotions.
     * @return True if the list contains more than 0 promotions.
     */
    public boolean hasPromotions() {
        // The null check guards only this method; getPromotionsCount, add and iterator throw on a
        // null list.
        return this.promotions != null && getPromotionsCount() > 0;
    }
    
    /**
     * Gets the number of promotions stored.
     * @return Number of promotions.
     */
    public int getPromotionsCount() {
        return promotions.size();
    }

    
    /**
     * Gets a promotion by index.
     * @param position The index of the promotion to return.
     * @return The {@link Promotion} at the given index.
     */
    public Promotion getPromotion(int position) {
		return promotions.get(position);
	}

	/**
     * Sets the total number of promotions available.
     * 
     * @param totalCount The total number of promotions available.
     */
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
    
    /**
     * Returns the total number of promotions available - not the actual number held in this list.
     * @return The total number of promotions available.
     */
    public int getTotalCount() {
        // This may differ from getPromotionsCount, since it is set separately and not updated by
        // add or remove.
        return totalCount;
    }
    
    /**
     * Adds a {@link Promotion} to the list.
     * 
     * @param p The promotion to add.
     */
    public void add(Promotion p) {
        promotions.add(p);
    }
    
    /**
     * Indicates if there is another page.
     * @return False unless this is explicitly set to true (won't be reset when calling add)
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }
    
    public void setHasNextPage(boolean val) {
        hasNextPage = val;
    }

    @Override
    public Iterator<Promotion> iterator() {
        return promotions.iterator();
    }
    
    public void remove(Promotion p) {
        // Removes only the first equal promotion; if none matches the list is left as it was.
        promotions.remove(p);
    }

    /**
     * Only programme, collection and web link promotions are copied; any other kind is dropped.
     * Totals and the next page flag are not copied.
     */
    public void addSupportedPromotions(PromotionList newPromotions) {
        for(Promotion p: newPromotions){
            if (p.isProgramme()) {
                add(p);
            } else if (p.isCollection()) {
                add(p);
            } else if (p.isWebLink()) {
                add(p);
            }
        }
    }
}
