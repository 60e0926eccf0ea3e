package uk.co.quarator.android.iplayerradio.widget;

public class RemoteControlEventReceiver extends android.content.BroadcastReceiver {
}
