/*
 * Finds a category by id in the full category tree, then loads one page of its programmes from
 * CategorySearchLatestFeed. The first loader fetches the categories. Its loaded callback searches
 * the tree and builds and queues the second loader, so start puts only the first on the background
 * queue. The callbacks set through whenFinished, onException and doWhile live in fields and are
 * read when loaders fire. They may therefore be set after construction, though whenFinished must
 * be set before the programme page arrives.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchLatestFeed;

public final class CategorySearchLatestTask implements ServiceTask<Page<Programme>> {

    /**
     * The category list loader, with its listeners attached in the constructor; it is not queued
     * until start.
     */
    private final TaskQueue<Categories> categoriesListTask;
    /**
     * The page number, passed unchanged to the search feed's params.
     */
    private int page;
    private String categoryId;
    /**
     * The background queue used for both the category list and the search loader.
     */
    private uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue backgroundTaskQueue;
    private FeedManager feedManager;
    private ServiceTask.WhenFinished<Page<Programme>> whenFinished;
    private ServiceTask.OnException onException;
    /**
     * Null until doWhile is called; while it is null, loaders are always treated as valid.
     */
    private ServiceTask.Condition continueCondition;

    public CategorySearchLatestTask(final String categoryId, final int page, final FeedManager feedManager, final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue backgroundTaskQueue){
        this.categoryId = categoryId;
        this.page = page;
        this.feedManager = feedManager;
        this.backgroundTaskQueue = backgroundTaskQueue;

        categoriesListTask = createCategoriesListTask();
        // The delegates read the fields lazily, so error handling and the validity check follow
        // whatever callbacks are set before the loaders fire.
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
        // If the id is not found anywhere in the tree, a plain Exception goes to onException and
        // no search is queued.
        if (category == null) {
            onException.onException(new Exception("Could not find category with id: " + categoryId));
        } else {
            startCategorySearch(category);
        }
    }

    /**
     * Pre-order depth-first search: a category is tested before its children, and the first match
     * is returned. It returns null if no category at any depth has the id, and also when the list
     * is empty. Example: in [A[B, C]] looking for C, A fails, the recursive call on [B, C] finds
     * nothing under B, and then C matches. Each category's getChildCategories must return a list,
     * possibly empty, because it is always recursed into.
     */
    private static Category getCategory(final Categories categoryList, final String categoryId) {
        Category category = null;
        for (int i = 0; i < categoryList.getCount(); i++) {
            category = categoryList.getCategory(i);

            if (category.getId().equals(categoryId)) {
                break;
            }

            // Storing the recursive result in category means that the method returns null when
            // even the last subtree has no match.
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
        categorySearchTask.setOnModelLoadedListener(new ModelLoadedListener<Page<Programme>>() {
            @Override
            public void onModelLoaded(Page<Programme> model) {
                // whenFinished is used here with no null check, so it must be set before the
                // search result arrives.
                whenFinished.whenFinished(model);
            }
        });
        // Added with enqueueAtFront, unlike start, which uses enqueue for the category list.
        categorySearchTask.enqueueAtFront(backgroundTaskQueue);
    }

    private TaskQueue<Page<Programme>> createCategorySearchTaskForCategory(Category category) {
        // A genre category searches by its own id plus its children's ids; any other type passes
        // its id as the format.
        if (category.getType() == CategoryType.GENRE) {
            return createCategoriesSearchByGenreTask(getGenresFromCategory(category), page);
        } else {
            return createCategoriesSearchByFormatTask(category.getId(), page);
        }
    }

    private String[] getGenresFromCategory(final Category cat) {
        List<String> genres = new ArrayList<String>();

        genres.add(cat.getId());

        // Only the direct children are added. Example: genre X with children Y and Z, where Z has
        // a child V, gives [X, Y, Z].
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
     * Fills in only genres and page; format is left unset.
     */
    public TaskQueue<Page<Programme>> createCategoriesSearchByGenreTask(final String[] genres, final int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.genres = genres;
        params.page = page;
        ModelFeed feed = feedManager.getFeed(CategorySearchLatestFeed.class);
        return new ModelLoader<>(feed, params, feedManager);
    }

    /**
     * Fills in only format and page; genres is left unset. When called from this class, the format
     * is a category id.
     */
    public TaskQueue<Page<Programme>> createCategoriesSearchByFormatTask(final String format, final int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.format = format;
        params.page = page;
        ModelFeed feed = feedManager.getFeed(CategorySearchLatestFeed.class);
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
        // Begins the chain; the search loader is created only after this loader delivers the
        // category list.
        categoriesListTask.enqueue(backgroundTaskQueue);
    }

    /**
     * Errors from a loader go to onException when it is set and are dropped otherwise. Validity
     * asks the doWhile condition and defaults to true when there is none.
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
