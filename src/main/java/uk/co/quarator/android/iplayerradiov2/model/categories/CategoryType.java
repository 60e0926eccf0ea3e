package uk.co.quarator.android.iplayerradiov2.model.categories;

/**
 * The kind of a category.
 */
public enum CategoryType {

    /**
     * A genre category.
     */
    GENRE,

    /**
     * A format category.
     */
    FORMAT;

}
