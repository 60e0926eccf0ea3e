/*
 * Maps each group level option to the group_level value that SearchRequestConfig sends; a null
 * value makes it skip the parameter.
 */
package uk.co.quarator.searchsuggest.service.config;

/**
 * Level of the results, episodes or top-level brands and series, sent as group_level;
 * ANY_GROUP_LEVEL sends none.
 */
public enum GroupLevelFilter {
    ANY_GROUP_LEVEL(null),
    EPISODES("episodes"),
    TLEOS("tleos");

    final String value;

    GroupLevelFilter(String value) {
        this.value = value;
    }
}
