/*
 * An immutable holder of a theme resource id, read back through getThemeResId.
 */
package uk.co.quarator.smpan.ui;

/**
 * The Android theme the full-screen player is shown in.
 */
public final class Theme {
    private final int themeResId;

    public Theme(int themeResId) {
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
