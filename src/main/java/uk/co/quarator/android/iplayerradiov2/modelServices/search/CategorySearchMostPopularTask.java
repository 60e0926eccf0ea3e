/*
 * Loads one page of most-popular programmes for a category in two chained loads. The first load
 * fetches the whole categories feed. The second searches by the category found there for the
 * requested id. The constructor builds the first loader and wires its callback; start enqueues it
 * on the background queue. Its callback looks the id up in the category tree and pushes the search
 * loader onto the front of the same queue. Both loaders share one error listener and one validity
 * check, which read the whenFinished, onException and doWhile fields only when they fire, so those
 * setters are called before start.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoryType;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.CategoriesFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchMostPopularFeed;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class CategorySearchMostPopularTask implements ServiceTask<Page<Programme>> {

	/**
	 * First-stage loader for the category tree. It is created once per instance, and only start
	 * enqueues it.
	 */
	private final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Categories> categoriesListTask;
	private ServiceTask.WhenFinished<Page<Programme>> whenFinished;
	private ServiceTask.OnException onException;
	private ServiceTask.Condition continueCondition;
	private String categoryId;
	private int page;
	private TaskQueue backgroundTaskQueue;
	private FeedManager feedManager;

	public CategorySearchMostPopularTask(String categoryId, int page, FeedManager feedManager, TaskQueue backgroundTaskQueue) {
		this.categoryId = categoryId;
		this.page = page;
		this.feedManager = feedManager;
		this.backgroundTaskQueue = backgroundTaskQueue;

		// Built after feedManager is assigned, because createCategoriesListTask reads that field.
		categoriesListTask = createCategoriesListTask();
		copyDelegates(categoriesListTask);

		categoriesListTask.setOnModelLoadedListener(new ModelLoadedListener<Categories>() {
			@Override
			public void onModelLoaded(Categories model) {
				onCategoriesListLoaded(model);
			}
		});
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Categories> createCategoriesListTask() {
		// The categories feed is requested with default, empty params, so every load fetches the
		// full tree.
		ModelFeed feed = feedManager.getFeed(CategoriesFeed.class);
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		return new ModelLoader<Categories>(feed, feedParams, feedManager);
	}

	private void onCategoriesListLoaded(Categories categories) {

		Category category = getCategory(categories, categoryId);
		if (category == null) {
			// A missing id is reported straight to onException as a plain Exception rather than
			// through the loader's error listener, and no search is started.
			onException.onException(new Exception("Could not find category with id: " + categoryId));
		}
		else {
			startCategorySearch(category);
		}
	}

	/**
	 * Depth-first search: each category is compared, then its whole subtree is searched before the
	 * next sibling. For a tree A(A1, A2), B and id A2: A fails, the recursion into A's children
	 * tries A1 and then A1's empty child list, which returns null, then A2 matches and the outer
	 * loop breaks. An empty list skips the loop and gives null.
	 */
	private static Category getCategory(Categories categories, String id) {

		Category category = null;
		for (int i = 0; i < categories.getCount(); i++) {
			category = categories.getCategory(i);
			if (category.getId().equals(id)) {
				break;
			}

			// Overwriting category with the recursive result resets it to null after a miss, so a
			// full loop without a match returns null rather than the last category checked.
			category = getCategory(category.getChildCategories(), id);
			if (category != null) {
				break;
			}
		}
		return category;
	}

	private void startCategorySearch(Category category) {

		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> searchTask = createCategorySearchTaskForCategory(category);
		// The search loader gets the same error forwarding and doWhile check as the first stage,
		// so one condition governs both loads.
		copyDelegates(searchTask);

		searchTask.setOnModelLoadedListener(new ModelLoadedListener<Page<Programme>>() {
			@Override
			public void onModelLoaded(Page<Programme> items) {
				whenFinished.whenFinished(items);
			}
		});
		// Enqueued at the front so the second stage runs ahead of work already waiting on the
		// shared queue.
		searchTask.enqueueAtFront(backgroundTaskQueue);
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createCategorySearchTaskForCategory(Category category) {

		// Genre categories are searched with a one-element genre array holding the category key;
		// every other type is searched by format, using the same key.
		if (category.getType() == CategoryType.GENRE) {
			return createCategoriesSearchByGenreTask(new String[] { category.getKey() },
					page);
		}
		else {
			return createCategoriesSearchByFormatTask(category.getKey(), page);
		}
	}

	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createCategoriesSearchByGenreTask(String[] genres, int page) {
		// Only genres and page are set here; format is left as the params default.
		CategorySearchFeedParams params = new CategorySearchFeedParams();
		params.genres = genres;
		params.page = page;

		ModelFeed feed = feedManager.getFeed(CategorySearchMostPopularFeed.class);
		return new ModelLoader<Page<Programme>>(feed, params, feedManager);
	}

	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createCategoriesSearchByFormatTask(String format, int page) {
		// Mirrors the genre factory but sets format instead of genres, and targets the same
		// most-popular feed.
		CategorySearchFeedParams params = new CategorySearchFeedParams();
		params.format = format;
		params.page = page;

		ModelFeed feed = feedManager.getFeed(CategorySearchMostPopularFeed.class);
		return new ModelLoader<Page<Programme>>(feed, params, feedManager);
	}

	@Override
	public ServiceTask<Page<Programme>> whenFinished(
			ServiceTask.WhenFinished<Page<Programme>> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<Page<Programme>> onException(ServiceTask.OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<Page<Programme>> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		// Only the category-list load is queued here; the search load is queued later, from its
		// completion callback.
		categoriesListTask.enqueue(backgroundTaskQueue);
	}

	private void copyDelegates(uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue taskQueue) {
		// Data errors are forwarded only when onException has been set; otherwise they are
		// dropped.
		taskQueue.setOnErrorListener(new ErrorListener() {

			@Override
			public void onError(BaseDataException exception) {
				if (onException != null) {
					onException.onException(exception);
				}
			}
		});

		taskQueue.setValidityChecker(new ValidityCheck() {
			@Override
			public boolean isValid() {
				// With no doWhile condition the check reports true, so the load goes ahead by
				// default.
				if (continueCondition != null) {
					return continueCondition.isTrue();
				}
				else {
					return true;
				}
			}
		});
	}
}
