package uk.co.quarator.android.iplayerradio.view;

public class FullScreenWarning {
}
