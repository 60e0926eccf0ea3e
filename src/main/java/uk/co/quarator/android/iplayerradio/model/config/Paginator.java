/*
 * Counts how many pages of a fixed size a number of items fills.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class Paginator {

    private final int numberOfItems;

    private final int pageSize;

    public Paginator(int numberOfItems, int pageSize) {
        this.numberOfItems = numberOfItems;
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        // Ceiling division: 0 items give 0 pages, 10 items at size 10 give 1, and 11 give 2; a
        // pageSize of 0 throws ArithmeticException.
        return (numberOfItems + (pageSize - 1)) / pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

}
