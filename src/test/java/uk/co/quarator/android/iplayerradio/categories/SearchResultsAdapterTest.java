/*
 * Checks SearchResultsAdapter's paging row. The adapter reports one row more than it has results,
 * and rendering that last row asks its LoadMoreListener for the next page unless a load is already
 * running. One-element arrays hold the request count and the loading flag, so the anonymous
 * listener can change and read them.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchResultsAdapterTest {

    private static SearchResult result(String title) {
        SearchResult result = new SearchResult();
        result.setTitle(title);
        return result;
    }

    @Test
    public void theLastRowAsksForTheNextPageUntilThereAreNoMore() {
        Application context = RuntimeEnvironment.getApplication();
        final int[] requests = {0};
        final boolean[] loading = {false};
        SearchResultsAdapter adapter = new SearchResultsAdapter(context, null, Arrays.asList(result("One")));
        adapter.setLoadMoreListener(new SearchResultsAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                requests[0]++;
            }

            @Override
            public boolean isLoading() {
                return loading[0];
            }
        });
        FrameLayout parent = new FrameLayout(context);

        // One result plus the load-more row gives a count of 2, and that extra row has no item.
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getItem(1));
        adapter.getView(1, null, parent);
        assertEquals(1, requests[0]);
        // While isLoading returns true, rendering the last row requests nothing more, so the count
        // stays at 1.
        loading[0] = true;
        adapter.getView(1, null, parent);
        assertEquals(1, requests[0]);

        // Appended results go in before the load-more row. Once that row is hidden, the count is
        // just the two results.
        adapter.appendSearchResults(Collections.singletonList(result("Two")));
        assertEquals("Two", adapter.getItem(1).getTitle());
        adapter.hideLoadMoreRow();
        assertEquals(2, adapter.getCount());
    }
}
