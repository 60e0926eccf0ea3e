package uk.co.quarator.android.iplayerradio.util;

public final class Streams {
}
