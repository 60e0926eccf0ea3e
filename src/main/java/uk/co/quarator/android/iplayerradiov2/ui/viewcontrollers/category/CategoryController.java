/*
 * Loads the category list, finds the entry whose id matches the set category id, and shows that
 * category's pages in a pager on the bound view. Binding starts a network load only when no
 * category is held yet; otherwise it shows the held category, which comes from an earlier load or
 * from restored state. A load error, or an id missing from the list, switches the view to its
 * failed-to-load state with a retry that loads again. The category id and page title are read when
 * the load result arrives and when pages are shown, so they must be set before then.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category;

import android.support.v4.view.PagerAdapter;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoriesListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoriesListView.PageSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories.CategoryPagerAdapterFactory;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class CategoryController extends BaseViewController
{
    private final Dependencies context;
    private String categoryId;
    /**
     * Stays null until a load finds the id or state is restored; once it is non-null, bindView
     * shows it without loading again.
     */
    private Category category;
    /**
     * Index of the pager page to select; the view's page listener updates it, and a title match in
     * showCategory overwrites it.
     */
    private int selectedPage = 0;
    /**
     * Compared against each adapter page title in showCategory to choose the page to preselect.
     */
    private String selectedPageTitle = "";
    private CategoryPagerAdapterFactory adapterFactory;
    private MessageHandler messageBus;

    @Override
    public void onViewInflated(Object view)
    {
        // The view is cast to CategoriesListView, so a view of any other type throws
        // ClassCastException here.
        bindView((CategoriesListView)view);
    }

    public CategoryController(Dependencies context, CategoryPagerAdapterFactory adapterFactory, MessageHandler messageBus)
    {
        this.context = context;
        this.adapterFactory = adapterFactory;
        this.messageBus = messageBus;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setPageTitle(String pageTitle)
    {
        this.selectedPageTitle = pageTitle;
    }

    public void bindView(CategoriesListView view)
    {
        // The base class takes the view first, so getView and hasView return it before any load
        // callback uses them.
        super.onViewInflated(view);
        // Keeps selectedPage in step with the user's swipes, so getState saves the page currently
        // on screen.
        view.setCategorySelectedListener(new PageSelectedListener()
        {
            @Override
            public void onPageSelected(int index) { setSelectedPage(index);}
        });
        if (category == null)
        {
            loadCategories();
        }
        else
        {
            showCategory(category);
        }
    }

	@Override
	public Object getState()
	{
		// The snapshot copies the field values as they are at the time of the call.
		return new SavedState(this);
	}

	@Override
	public void restoreState(Object state)
	{
		// Only the category, its id and the page index are restored; a title set through
		// setPageTitle is left as it is.
		super.restoreState(state);
		if (state != null)
		{
			SavedState savedState = (SavedState)state;
			this.category = savedState.category;
			this.categoryId = savedState.categoryId;
			this.selectedPage = savedState.selectedPage;
		}
	}

    private void loadCategories()
    {
        // Each call builds a new task, so a retry starts a fresh load instead of reusing the
        // failed one.
        TaskQueue<Categories> task = context.getModelServices().getCategoriesServices().createCategoriesTask();
        task.setOnModelLoadedListener(new ModelLoadedListener<Categories>()
        {
            @Override
            public void onModelLoaded(Categories categories) { handleCategories(categories); }

			public void handleCategories(Categories categories)
            {
                // Any index below zero is treated as not found and leads to the error view, not to
                // a category.
                int index = categories.findIndex(categoryId);
                if (index >= 0)
                {
                    Category category = categories.getCategory(index);
                    selectCategory(category);
                }
                else
                {
                    showError();
                }
            }
        });
        task.setValidityChecker(new ValidityCheck()
        {
            // Validity is tied to hasView(), which lets the task queue check whether this
            // controller still has a view.
            @Override
            public boolean isValid() { return hasView(); }
        });
        task.setOnErrorListener(new ErrorListener()
        {
            @Override
            public void onError(BaseDataException exception) { showError(); }
        });
        // Enqueuing with the config provider starts the load; the listeners above run later, when
        // it completes or fails.
        task.enqueue(context.getConfigProvider());
    }


    /**
     * The retry listener sends RetryMsg first, then starts a fresh load with the same
     * categoryId.
     */
    private void showError()
    {
        ((CategoriesListView)getView()).setOnRetryClickerListener(new FailedToLoadView.RetryListener()
        {
			@Override
			public void onRetry()
			{
                messageBus.handle(new RetryMsg());
				loadCategories();
			}
		});
        ((CategoriesListView)getView()).showLoading();
        // A new FailedToLoadController is created and bound to the view's failed-to-load child on
        // every error.
        new FailedToLoadController(messageBus).bindView(((CategoriesListView)getView()).getFailedToLoadView());
    }

    private void selectCategory(Category category)
    {
        // Caching the category lets a later bindView, after the view is recreated, show it without
        // another load.
        this.category = category;
        showCategory(category);
    }

    private void showCategory(Category category)
    {
        // A new adapter is built for every show, so each rebind gets fresh pages for the category.
        PagerAdapter adapter = adapterFactory.createPagerAdapter(category);
        ((CategoriesListView)getView()).setPagerAdapter(adapter);
        // the last page whose title matches the requested title becomes the selected page
        for(int i = 0; i < adapter.getCount(); i++)
        {
            // For example, page titles "A", "B", "A" with selectedPageTitle "A" leave selectedPage
            // at 2; with no match, the earlier or restored index is kept.
            CharSequence title = adapter.getPageTitle(i);
            if(title.equals(selectedPageTitle))
            {
                selectedPage = i;
            }
        }
        ((CategoriesListView)getView()).selectPage(selectedPage);
    }

    private void setSelectedPage(int index)
    {
        selectedPage = index;
    }


    /**
     * Holds the values that getState hands out and restoreState reads back.
     */
    private static class SavedState
    {
        public String categoryId;
        public int selectedPage;
        public Category category;

        public SavedState(CategoryController controller)
        {
            categoryId = controller.categoryId;
            category = controller.category;
            selectedPage = controller.selectedPage;
        }
    }
}
