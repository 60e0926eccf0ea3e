package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public final class CircularDistance {

    // Shortest distance between two positions on a ring of count items.
    public static int distance(int currentPosition, int currentIndex, int count) {
        int normalDistance = Math.abs(currentPosition - currentIndex);
        int wrappedDistance = count - normalDistance;
        return Math.min(normalDistance, wrappedDistance);
    }
}
