/*
 * Pairs a SQL selection clause with the arguments bound to its placeholders.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.sql;

public final class SqlQuery {

    public String selection;
    public String[] selectionArgs;

}
