/*
 * Immutable pair of a title and an id, with public fields set once by the constructor.
 */
package uk.co.quarator.android.iplayerradio.actionbarnav;

/**
 * An entry of the action bar's navigation drop down: its title and the menu resource id that
 * ActionBarActivity.onNavigationItemSelected switches on.
 */
public class NavMenuItem {
    public final String title;
    public final int id;

    public NavMenuItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
