package uk.co.quarator.android.iplayerradio.alarm.data.provider;

public class AlarmDataContentProvider extends android.content.ContentProvider {
}
