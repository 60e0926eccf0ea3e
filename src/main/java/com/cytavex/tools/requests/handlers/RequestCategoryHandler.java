/*
 * An abstract source of request categories looked up by id, giving each one's name and thread
 * count, the full list and one default category id.
 */
package com.cytavex.tools.requests.handlers;

import com.cytavex.tools.requests.RequestCategory;

import java.util.ArrayList;

/**
 * Declares the request categories, each run on its own pool of threads.
 */
public abstract class RequestCategoryHandler {
    public abstract RequestCategory getCategoryWithId(int categoryId);

    public abstract String getNameOfCategory(int categoryId);

    public abstract int getNumberOfThreadsForCategory(int categoryId);

    public abstract ArrayList<RequestCategory> getCategories();

    public abstract int getDefaultCategoryId();
}
