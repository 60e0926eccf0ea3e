/*
 * Serves a fixed single request category: id 0, named "Default", with 3 threads. Lookups succeed
 * only for id 0, and the category list always holds exactly that one instance.
 */
package com.cytavex.tools.requests.handlers;

import com.cytavex.tools.requests.RequestCategory;

import java.util.ArrayList;

public class DefaultRequestCategoryHandler extends RequestCategoryHandler {
    
    public static final int DEFAULT_CATEGORY_ID = 0;
    public static final String DEFAULT_CATEGORY_NAME = "Default";
    public static final int DEFAULT_THREAD_COUNT = 3;
    
    /**
     * Every lookup returns this one shared instance, so callers that compare categories by
     * reference see the same object.
     */
    private RequestCategory defaultCategory = 
            new RequestCategory(DEFAULT_CATEGORY_ID, DEFAULT_CATEGORY_NAME, DEFAULT_THREAD_COUNT);

    @Override
    public RequestCategory getCategoryWithId(int category) {
        if (category == DEFAULT_CATEGORY_ID) {
            return defaultCategory; 
        }
        return null;
    }

    @Override
    public String getNameOfCategory(int category) {
        if (category == DEFAULT_CATEGORY_ID) {
            return defaultCategory.getName();
        }
        return null;
    }

    @Override
    public int getNumberOfThreadsForCategory(int category) {
        // Ignores the id: any value, valid or not, yields the default category's 3 threads.
        return defaultCategory.getThreadNumber();
    }

    @Override
    public ArrayList<RequestCategory> getCategories() {
        ArrayList<RequestCategory> arrayList = new ArrayList<RequestCategory>();
        arrayList.add(defaultCategory);
        return arrayList;
    }

    @Override
    public int getDefaultCategoryId() {
        return DEFAULT_CATEGORY_ID;
    }


}
