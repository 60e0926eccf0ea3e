/*
 * Runs a category search against CategorySearchAzFeed in two steps. It first loads the category
 * tree and finds the category with the given id, then loads one page of programmes for that
 * category. Both loaders go on the background queue. The search loader is only created and queued
 * from the category list's loaded callback, so start enqueues just the category list. The
 * callbacks given to whenFinished, onException and doWhile are kept in fields and read only when
 * loaders fire. This means they can be set after construction, though whenFinished must be set
 * before the search page arrives.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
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
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchAzFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchFeedParams;

public final class CategorySearchAzTask implements ServiceTask<Page<Programme>> {

    /**
     * Built in the constructor with its listeners already attached; start is what enqueues it.
     */
    private final TaskQueue<Categories> categoriesListTask;
    /**
     * The page number, copied unchanged into the search feed's params.
     */
    private int page;
    private String categoryId;
    /**
     * The background queue that both loaders are put on.
     */
    private uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue backgroundTaskQueue;
    private FeedManager feedManager;
    private ServiceTask.WhenFinished<Page<Programme>> whenFinished;
    private ServiceTask.OnException onException;
    /**
     * Stays null until doWhile is called; while it is null, every loader counts as valid.
     */
    private ServiceTask.Condition continueCondition;

    public CategorySearchAzTask(final String categoryId, final int page, final FeedManager feedManager, final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue backgroundTaskQueue){
        this.categoryId = categoryId;
        this.page = page;
        this.feedManager = feedManager;
        this.backgroundTaskQueue = backgroundTaskQueue;

        categoriesListTask = createCategoriesListTask();
        // The error and validity listeners read the fields only when they fire, so callbacks set
        // later through the fluent setters still apply.
        copyDelegates(categoriesListTask);
        categoriesListTask.setOnModelLoadedListener(new ModelLoadedListener<Categories>() {
            @Override
            public void onModelLoaded(Categories model) {
                onCategoriesListLoaded(model);
            }
        });
    }

    private TaskQueue<Categories> createCategoriesListTask() {
        final ModelFeed feed = feedManager.getFeed(CategoriesFeed.class);
        return new ModelLoader<>(feed, new ModelFeed.FeedParams(), feedManager);
    }

    private void onCategoriesListLoaded(Categories categoryList) {
        final Category category = getCategory(categoryList, categoryId);
        // An id found nowhere in the tree is reported through onException as a plain Exception,
        // and no search is started.
        if (category == null) {
            onException.onException(new Exception("Could not find category with id: " + categoryId));
        } else {
            startCategorySearch(category);
        }
    }

    /**
     * Depth-first search in which each category is checked before its children and the first match
     * wins. It returns null when nothing matches at any depth, including when the list is empty.
     * Example: for [A[B, C]] and id C, A fails, then the call on [B, C] checks B and B's empty
     * child list, and then matches and returns C. Each category's getChildCategories must return a
     * list, which may be empty, because it is always recursed into.
     */
    private static Category getCategory(final Categories categoryList, final String categoryId) {
        Category category = null;
        for (int i = 0; i < categoryList.getCount(); i++) {
            category = categoryList.getCategory(i);

            if (category.getId().equals(categoryId)) {
                break;
            }

            // Storing the child result in category means that a failed last lookup leaves null,
            // and null is what the method returns when nothing matched.
            category = getCategory(category.getChildCategories(), categoryId);
            if (category != null) {
                break;
            }
        }
        return category;
    }

    private void startCategorySearch(Category category) {
        final TaskQueue<Page<Programme>> categorySearchTask = createCategorySearchTaskForCategory(category);
        copyDelegates(categorySearchTask);
        categorySearchTask.setOnModelLoadedListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener<Page<Programme>>() {
            @Override
            public void onModelLoaded(Page<Programme> model) {
                // Called with no null check, so whenFinished must be set before this fires.
                whenFinished.whenFinished(model);
            }
        });
        // Queued with enqueueAtFront, whereas start queues the category list with enqueue.
        categorySearchTask.enqueueAtFront(backgroundTaskQueue);
    }

    private TaskQueue<Page<Programme>> createCategorySearchTaskForCategory(Category category) {
        // Genre categories are searched by a list of genre ids; every other type is searched with
        // its own id as the format.
        if (category.getType() == CategoryType.GENRE) {
            return createCategoriesSearchByGenreTask(getGenresFromCategory(category), page);
        } else {
            return createCategoriesSearchByFormatTask(category.getId(), page);
        }
    }

    private String[] getGenresFromCategory(final Category cat) {
        List<String> genres = new ArrayList<String>();

        genres.add(cat.getId());

        // Only direct children are added, not deeper descendants. Example: genre X with children Y
        // and Z, where Y has a child W, gives [X, Y, Z].
        addChildCategoryIds(cat, genres);

        return genres.toArray(new String[genres.size()]);
    }

    private void addChildCategoryIds(final Category cat, final List<String> genres) {
        final Categories childCategories = cat.getChildCategories();
        for (int i = 0; i < childCategories.getCount(); i++) {
            genres.add(childCategories.getCategory(i).getId());
        }
    }

    /**
     * Sets only genres and page on the params and leaves format unset.
     */
    public TaskQueue<Page<Programme>> createCategoriesSearchByGenreTask(final String[] genres, final int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.genres = genres;
        params.page = page;
        ModelFeed feed = feedManager.getFeed(CategorySearchAzFeed.class);
        return new ModelLoader<>(feed, params, feedManager);
    }

    /**
     * Sets only format and page and leaves genres unset; when called from this class, the format
     * is a category id.
     */
    public TaskQueue<Page<Programme>> createCategoriesSearchByFormatTask(final String format, final int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.format = format;
        params.page = page;
        ModelFeed feed = feedManager.getFeed(CategorySearchAzFeed.class);
        return new ModelLoader<>(feed, params, feedManager);
    }


    @Override
    public ServiceTask<Page<Programme>> whenFinished(ServiceTask.WhenFinished<Page<Programme>> finishedAction) {
        whenFinished = finishedAction;
        return this;
    }

    @Override
    public ServiceTask<Page<Programme>> onException(ServiceTask.OnException exceptionAction) {
        onException = exceptionAction;
        return this;
    }

    @Override
    public ServiceTask<Page<Programme>> doWhile(ServiceTask.Condition condition) {
        continueCondition = condition;
        return this;
    }

    @Override
    public void start() {
        // Nothing loads until this runs, and the search step starts only once the category list
        // has loaded.
        categoriesListTask.enqueue(backgroundTaskQueue);
    }

    /**
     * Sends loader errors to onException when it is set and drops them otherwise. Each loader also
     * checks the doWhile condition, and with no condition set it always counts as valid.
     */
    private void copyDelegates(final TaskQueue task) {
        task.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(final BaseDataException e) {
                if (onException != null) {
                    onException.onException(e);
                }
            }
        });

        task.setValidityChecker(new ValidityCheck() {
            @Override
            public boolean isValid() {
                if (continueCondition != null) {
                    return continueCondition.isTrue();
                } else {
                    return true;
                }
            }
        });
    }
}
