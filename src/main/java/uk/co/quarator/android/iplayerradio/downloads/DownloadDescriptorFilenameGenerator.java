package uk.co.quarator.android.iplayerradio.downloads;

public class DownloadDescriptorFilenameGenerator {
}
