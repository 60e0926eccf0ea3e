package uk.co.quarator.android.iplayerradio.downloads.model;

public class StorageQueueController {
}
