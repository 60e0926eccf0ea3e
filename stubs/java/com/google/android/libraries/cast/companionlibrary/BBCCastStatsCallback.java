package com.google.android.libraries.cast.companionlibrary;

/**
 * Stand-in for the cast companion library's stats callback: the library tells the app of cast UI
 * events to count. NULL counts nothing.
 */
public interface BBCCastStatsCallback {

    BBCCastStatsCallback NULL = new BBCCastStatsCallback() {
        @Override
        public void castIconClicked() {
        }
    };

    void castIconClicked();
}
