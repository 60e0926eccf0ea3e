package uk.co.quarator.android.iplayerradio.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class Views {

    private Views() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
