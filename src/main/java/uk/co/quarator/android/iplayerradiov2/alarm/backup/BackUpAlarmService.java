/*
 * Plays a looping bundled alarm sound as a foreground service, with an ongoing notification that
 * shows the alarm time and has a stop button. The static start and stop helpers send intents
 * tagged with an action string. onStartCommand routes those actions to the single AlarmPlayer made
 * in onCreate. AlarmPlayer builds the media player on first start, sets the music stream volume
 * from the alarm setting, asks for audio focus and reacts to focus changes. Its stop releases the
 * player, gives up focus, dismisses the scheduled alarm once per start and leaves the foreground.
 * The notification's stop button sends the stop intent back to this same service.
 */
package uk.co.quarator.android.iplayerradiov2.alarm.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationBuilderCompat;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class BackUpAlarmService extends Service {

    private static final String TAG = "BackUpAlarmService";

    @SuppressWarnings("FieldCanBeLocal") //Can't be local
    AlarmPlayer alarmPlayer;

    /**
     * Owns the player, audio manager and focus state for one service instance; start and stop may
     * each be called more than once.
     */
    private class AlarmPlayer {
        private MediaPlayer mediaPlayer;
        private AudioManager audioManager;
        /**
         * Set by start and cleared by stop, so alarmSettings.dismiss runs once per start even if
         * stop runs twice, for example after a focus loss and then the stop button.
         */
        private boolean playing;
        private final AlarmScheduler alarmSettings;
        private final AppSettings appComponent = SettingsLookup.resolveSettings(BackUpAlarmService.this);
        /**
         * Calls that arrive after stop has nulled the player are ignored, because of the null
         * check below.
         */
        private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {
            // Remembers that the volume was lowered, so that only a regained focus after ducking
            // restores full volume.
            private boolean ducked = false;

            @Override
            public void onAudioFocusChange(int focusChange) {
                if (mediaPlayer != null) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (ducked) {
                                mediaPlayer.setVolume(1f, 1f);
                                ducked = false;
                            }
                            mediaPlayer.start();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Plays at one tenth of full player volume while another app briefly
                            // holds focus.
                            mediaPlayer.setVolume(0.1f, 0.1f);
                            ducked = true;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            mediaPlayer.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss runs the full stop, so the scheduled alarm is also
                            // dismissed and the notification removed.
                            stop();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        public AlarmPlayer() {
            this.alarmSettings = AlarmSchedulerProvider.getScheduler(BackUpAlarmService.this);
        }

        /**
         * If a player already exists, a repeat call only sets playing again and does not restart
         * the sound.
         */
        public void start() {
            playing = true;
            if (audioManager == null)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (mediaPlayer == null) {
                AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.alarm1);

                mediaPlayer = new MediaPlayer();

                // The setting is divided by ten, so a stored 7 gives a scale of 0.7.
                float alarmVolumeScale = appComponent.getAlarmVolume() / 10f;

                try {
                    // Loudness comes from the stream volume set here; the player's own volume is
                    // then held at full.
                    applyVolume(alarmVolumeScale);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setVolume(1f, 1f);
                    // reset returns the new player to its idle state before it gets a data source.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                    mediaPlayer.prepare();
                    // Looping keeps the alarm sounding until stop is called.
                    mediaPlayer.setLooping(true);
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    mediaPlayer.start();
                    showNotification();
                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                    Logger.error(TAG, "Exception caught playing backup alarm", e);
                } finally {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "Exception caught closing AssetFileDescriptor in backup alarm", e);
                    }
                }
            }
        }

        private void applyVolume(float alarmVolumeScale) {
            // With a stream maximum of 15 and a scale of 0.7, the product 10.5 is cut to 10; a
            // scale of 0 gives 0, which is raised to 1.
            int streamVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * alarmVolumeScale);
            int finalVolume = Math.max(streamVolume, 1);
            // Flags of 0 change the volume without showing any system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);
        }

        private void showNotification() {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears any notification with id 1, the id that startForeground uses below.
            notificationManager.cancel(1);

            int alarmHour = appComponent.getAlarmHour();
            int alarmMinute = appComponent.getAlarmMinute();

            String channelId = getString(R.string.playback_notifications);
            String playbackChannel = "playbackChannel";
            NotificationCompat.Builder builder = new NotificationBuilderCompat()
                    .createCompatBuilder(BackUpAlarmService.this, playbackChannel, channelId)
                    .setContentTitle(getString(R.string.iplayer_radio_backup_alarm_title))
                    .setContentText(getString(R.string.iplayer_radio_backup_alarm_content, alarmHour, alarmMinute))
                    .setContentIntent(createContentIntent())
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio)
                    .setTicker(getString(R.string.iplayer_radio_backup_alarm_title))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis());

            Intent intentStop = new Intent(getApplicationContext(), BackUpAlarmService.class);
            intentStop.setAction(ACTION_STOP_BACKUP_ALARM);
            // The stop button fires a service intent with the stop action, which onStartCommand
            // handles by stopping playback and the service.
            PendingIntent piStop = PendingIntent.getService(getApplicationContext(), 101, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_stop, getString(R.string.turn_off_alarm), piStop);

            try {
                // Moves the service to the foreground, which start expects after launching it with
                // startForegroundService.
                startForeground(1, builder.build());
            } catch (NullPointerException npe) {
            }
        }

        /**
         * Opens MainActivity when the notification is tapped; it shares request code 101 with the
         * stop button but is an activity intent, not a service one.
         */
        private PendingIntent createContentIntent() {
            Intent mainActivityIntent = new Intent(BackUpAlarmService.this, MainActivity.class);
            return PendingIntent.getActivity(getApplicationContext(), 101, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Each step checks its own state, so this can run when nothing is playing and releases
         * only what exists.
         */
        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
            if (playing) {
                playing = false;
                alarmSettings.dismiss();
            }
            // Passing true also removes the notification.
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player per service instance, so every start and stop command acts on the same state.
        alarmPlayer = new AlarmPlayer();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Intents with any other action do nothing here.
        if (ACTION_START_BACKUP_ALARM.equals(intent.getAction())) {
            alarmPlayer.start();
        } else if (ACTION_STOP_BACKUP_ALARM.equals(intent.getAction())) {
            alarmPlayer.stop();
            // Ends the service after playback has been released.
            stopSelf();
        }
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    private final static String ACTION_START_BACKUP_ALARM = "start_backup_alarm";
    private final static String ACTION_STOP_BACKUP_ALARM = "stop_backup_alarm";

    /**
     * Launches as a foreground service so the alarm can start from the background;
     * showNotification then calls startForeground.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackUpAlarmService.class);
        intent.setAction(ACTION_START_BACKUP_ALARM);

        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, BackUpAlarmService.class);
        intent.setAction(ACTION_STOP_BACKUP_ALARM);

        // startService can throw IllegalStateException when the app is in the background; the
        // exception is only logged as a warning.
        try {
            context.startService(intent);
        } catch (IllegalStateException ise) {
            Logger.warn(BackUpAlarmService.class.getName(), "app in background, not calling stop as the alarm is not running");
        }
    }
}
