/*
 * Plays songs from a folder list in a started service, driven by boolean intent extras where each
 * startService call carries one command. onStartCommand dispatches to play, pause, stop, seek,
 * next and previous, which share the MediaPlayer, the isPlaying and isPause flags, singId and the
 * cached song list. Results go back to the screen through local broadcasts: "my-event" carries
 * play state, duration and singId, and "my-seekbar" carries the position each second while
 * playing. Playing raises a foreground notification, and pausing or stopping removes it. Track
 * changes read repeat and shuffle settings from shared preferences.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Random;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.PlayerOldActivity;
import bravevex.singdownloader.forsmule.model.Song;

public class MyOldMediaPlayerService extends Service {

    /**
     * Created anew for each new track in play and set back to null by stop.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * At most one of isPlaying and isPause is true: play sets isPlaying and clears isPause, pause
     * swaps them, and stop clears both.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    /**
     * Last playback position in milliseconds, refreshed by seekUpdation once a second while
     * playing.
     */
    public int position = 0;
    private Song sing;
    /**
     * -1 means no song is chosen, and CHECK_STOP resets it to that. START_PLAY and CHECK_PLAY use
     * it as an index into lstSing, while next, previous and repeat match it against
     * Song.getSingId.
     */
    private int singId = -1;
    private int playListId = -1;
    private List<Song> lstSing;
    /**
     * List index of the current song as found by next, used to keep shuffle from picking it again.
     */
    private int currentIndex;

    /**
     * Each constant is the extra key whose boolean true selects a command in onStartCommand; the
     * else-if chain runs only the first one that is true.
     */
    public static String START_PLAY = "START_PLAY";
    public static String CHECK_PLAY = "CHECK_PLAY";

    public static String START_PAUSE = "START_PAUSE";
    public static String SEEK_TO = "SEEK_TO";
    public static String SEEK_BACK = "SEEK_BACK";
    public static String SEEK_NEXT = "SEEK_NEXT";
    public static String CHECK_STOP = "CHECK_STOP";
    public static String PREVIOUS = "PREVIOUS";
    public static String NEXT = "NEXT";

    /**
     * Returns START_STICKY, so the system may recreate the service after killing it and deliver a
     * null intent, which does nothing here. An intent with no extras also does nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        int duration;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                duration = 0;
            } else if (intent.getBooleanExtra(START_PLAY, false)) {
                // A paused player is resumed only for the song it holds.
                if (!isPlaying) {
                    // A paused track with a different id is released first, so play builds a new
                    // player instead of resuming the old one.
                    if (isPause && singId != intent.getIntExtra("singId", 0)) stop();
                    singId = intent.getIntExtra("singId", 0);
                    playListId = intent.getIntExtra("playlistId", -1);
                    // The list is reloaded on every START_PLAY, and singId indexes it directly, so
                    // get throws when the index is out of range.
                    lstSing = FileManager.getSongInFolder();
                    sing = lstSing.get(singId);
                    if (sing != null) {
                        play(sing.getSongPath());
                    }
                } else {
                    // A play request while already playing acts as a pause toggle.
                    pause();
                }
            } else if (intent.getBooleanExtra(CHECK_PLAY, false)) {
                // The first CHECK_PLAY after start or after CHECK_STOP loads the list and song, so
                // next and previous have state to work from.
                if (singId == -1) {
                    singId = intent.getIntExtra("singId", 0);
                    lstSing = FileManager.getSongInFolder();
                    sing = lstSing.get(singId);
                }
                int id = intent.getIntExtra("singId", 0);
                // A different song was asked for while playing, so switch to it; a paused player of
                // another song is released. Every CHECK_PLAY ends with a broadcast so the screen can
                // sync its state.
                if (isPlaying && singId != id) {
                    stop();
                    singId = id;
                    lstSing = FileManager.getSongInFolder();
                    sing = lstSing.get(singId);
                    play(sing.getSongPath());
                } else if (isPause && singId != id) {
                    stop();
                }
                singId = id;
                // While prepareAsync is still running, isPlaying is true but
                // mediaPlayer.isPlaying() is false and isPause is false, so 0 is sent until
                // onPrepared reports the real duration.
                duration = mediaPlayer != null && (isPause || mediaPlayer.isPlaying()) ? mediaPlayer.getDuration() : 0;
                sendBroadcastToPlayer(duration);
            } else if (intent.getBooleanExtra(SEEK_TO, false)) {
                // The progress value goes straight to seekTo, so it is taken as milliseconds. It
                // is ignored when no track is loaded.
                int seekTo = intent.getIntExtra("progress", 0);

                if (mediaPlayer != null) {
                    if (isPlaying || isPause) {
                        mediaPlayer.seekTo(seekTo);
                    }
                }
            } else if (intent.getBooleanExtra(SEEK_NEXT, false)) {
                if (mediaPlayer != null) {
                    if (isPlaying || isPause) {
                        int d = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
                        // Jumps forward a tenth of the duration, clamped to the end. For example,
                        // at 190000 with duration 200000, 190000 + 20000 = 210000 becomes 200000.
                        int currentPosition = mediaPlayer.getCurrentPosition() + (d / 10);
                        currentPosition = currentPosition > d ? d : currentPosition;
                        mediaPlayer.seekTo(currentPosition);
                    }
                }
            } else if (intent.getBooleanExtra(SEEK_BACK, false)) {
                if (mediaPlayer != null) {
                    if (isPlaying || isPause) {
                        int d = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
                        // Jumps back a tenth, clamped at 0. For example, at 5000 with duration
                        // 200000, 5000 - 20000 = -15000 becomes 0.
                        int currentPosition = mediaPlayer.getCurrentPosition() - (d / 10);
                        currentPosition = currentPosition < 0 ? 0 : currentPosition;
                        mediaPlayer.seekTo(currentPosition);
                    }
                }
            } else if (intent.getBooleanExtra(CHECK_STOP, false)) {
                // Only a paused player is released here; a playing one keeps going.
                if (isPause) {
                    stop();
                    singId = -1;
                }
            } else if (intent.getBooleanExtra(NEXT, false)) {
                next();
            } else if (intent.getBooleanExtra(PREVIOUS, false)) {
                previous();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients talk to the service only through startService intents
        // and broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops foreground state when the service ends.
        stop();
    }

    /**
     * Re-enters seekUpdation, which posts this same Runnable again, forming a one-second loop.
     */
    Runnable run = new Runnable() {
        public void run() {
            seekUpdation();
        }
    };


    /**
     * Created on the thread that constructs the service, the main thread, so run executes there.
     */
    Handler seekHandler = new Handler();

    public void seekUpdation() {
        // The loop ends by itself: once pause or stop clears isPlaying, the next run posts nothing
        // more.
        if (isPlaying) {
            seekHandler.postDelayed(run, 1000);
            position = mediaPlayer.getCurrentPosition();
            Intent seekIntent = new Intent("my-seekbar");
            seekIntent.putExtra("position", position);
            LocalBroadcastManager.getInstance(this).sendBroadcast(seekIntent);
        }
    }

    /**
     * Starts a new track or resumes a paused one, and does nothing if already playing. The outer
     * catch swallows any error, leaving the flags as set so far.
     */
    private void play(final String path) {
        try {
            if (!isPlaying) {
                // Set before preparing, so calls made during asynchronous preparation are ignored.
                isPlaying = true;
                if (!isPause) {
                    try {
                        final Uri uri = Uri.parse(path);
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp,
                                                   int what, int extra) {
                                // On a playback error the player is torn down and the screen is told
                                // that nothing plays.
                                stop();
                                sendBroadcastToPlayer(0);
                                return true;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Playback begins only here, once asynchronous preparation
                                // finishes, and the real duration is broadcast.
                                mp.start();

                                int duration = mp != null && mp.isPlaying() ? mp.getDuration() : 0;
                                sendBroadcastToPlayer(duration);
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // Repeat mode 2 replays the same song. Any other value moves on
                                // through next, which treats 1 as wrap-around.
                                SharedPreferences pref = getSharedPreferences("RepeatMode", MODE_PRIVATE);

                                int repeatMode = pref.getInt("repeatMode", 0);

                                if (repeatMode != 2) {
                                    next();
                                } else {
                                    repeat();
                                }
                            }
                        });
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        mediaPlayer.setDataSource(getApplicationContext(), uri);
                        // Returns at once; start happens later in onPrepared.
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        // Any setup failure releases the player, reports duration 0 and returns
                        // before the notification and seek loop start.
                        stop();
                        sendBroadcastToPlayer(0);
                        return;
                    }
                } else {
                    // Resume path: the existing paused player continues from where it stopped.
                    mediaPlayer.start();
                    int duration = (mediaPlayer != null && mediaPlayer.isPlaying()) ? mediaPlayer.getDuration() : 0;
                    sendBroadcastToPlayer(duration);

                }
                // The notification and seek loop run for both new and resumed playback; isPause is
                // cleared only after them.
                showNotificationSing(sing);
                seekUpdation();
                isPause = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while playing, yet the notification and foreground state are removed in every
     * case.
     */
    private void pause() {
        if (isPlaying) {
            isPlaying = false;
            isPause = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();

                int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
                sendBroadcastToPlayer(duration);
            }
        }
        NotificationUtils.cancelNotification(this);
        stopForeground(true);
    }

    /**
     * Releases the player so a later play builds a fresh one. singId and the list are kept, so
     * next and previous still know the position.
     */
    private void stop() {
        if (isPlaying || isPause) {
            isPlaying = false;
            isPause = false;

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        NotificationUtils.cancelNotification(this);
        stopForeground(true);
    }

    /**
     * Finds the current song by id and restarts it with a new player. If the id is not in the
     * list, i ends at size and only a 0 duration is broadcast.
     */
    private void repeat() {
        int i = 0;
        if (lstSing == null) {
            lstSing = FileManager.getSongInFolder();
        }
        if (lstSing != null) {
            for (Song s : lstSing) {
                if (s.getSingId() == singId) {
                    break;
                }
                i++;
            }
            stop();
            if (i != lstSing.size()) {
                sing = lstSing.get(i);

                singId = sing.getSingId();
                play(sing.getSongPath());

                // Right after play the new player is still preparing, so this normally sends 0;
                // onPrepared sends the real duration later.
                int d = mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getDuration() : 0;
                sendBroadcastToPlayer(d);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }

    /**
     * Finds the current index by id and steps one ahead. For example, with five songs and the
     * current one at index 4, i becomes 5: repeat mode 1 wraps it to 0, otherwise i equals size
     * and playback ends with a 0 broadcast.
     */
    private void next() {
        int i = 0;
        if (lstSing == null) {
            lstSing = FileManager.getSongInFolder();
        }
        if (lstSing != null) {
            for (Song s : lstSing) {
                if (s.getSingId() == singId) {
                    break;
                }
                i++;
            }
            currentIndex = i;
            // If the id is not found, i is already size and stays there.
            if (i <= lstSing.size() - 1) {
                i++;
            }
            SharedPreferences pref = getSharedPreferences("RepeatMode", MODE_PRIVATE);

            int repeatMode = pref.getInt("repeatMode", 0);
            if (repeatMode == 1) {
                if (i == lstSing.size()) {
                    i = 0;
                }

            }
            boolean isShuffle;
            pref = getSharedPreferences("Mode", MODE_PRIVATE);
            isShuffle = pref.getBoolean("isShuffle", false);
            if (isShuffle && lstSing.size() > 1) {
                Random rand = new Random();
                // nextInt(size - 1) yields 0 to size - 2, e.g. 0..3 for five songs. From
                // currentIndex on, each is bumped by one, so any other song can come.
                i = rand.nextInt(lstSing.size() - 1);
                // Worked case: five songs with currentIndex 2, a draw of 2 becomes 3 and a draw of
                // 1 stays 1, so index 2 is never chosen. Shuffle always yields a valid index, so
                // it also overrides the end-of-list stop.
                if (currentIndex <= i) {
                    if (i <= lstSing.size() - 1) {
                        i++;
                    }
                }
            }
            // The old player is released before the next one is built, even when nothing follows.
            stop();
            if (i != lstSing.size()) {
                sing = lstSing.get(i);

                singId = sing.getSingId();
                play(sing.getSongPath());

                int d = mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getDuration() : 0;
                sendBroadcastToPlayer(d);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }

    /**
     * Steps to the song before the current one, with no wrap-around or shuffle. At index 0, i
     * becomes -1 and only a 0 duration is broadcast. If the id is missing, i goes from size to
     * size - 1, the last song.
     */
    private void previous() {
        int i = 0;
        if (lstSing == null) {
            lstSing = FileManager.getSongInFolder();
        }
        if (lstSing != null) {
            for (Song s : lstSing) {
                if (s.getSingId() == singId) {
                    break;
                }
                i++;
            }
            if (i >= 0) {
                i--;
            }
            stop();
            if (i >= 0) {
                sing = lstSing.get(i);

                singId = sing.getSingId();
                play(sing.getSongPath());

                int d = mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getDuration() : 0;
                sendBroadcastToPlayer(d);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }

    /**
     * Sent only inside the app process. Receivers read isPlay, duration and singId, and duration 0
     * means nothing is playing.
     */
    private void sendBroadcastToPlayer(int duration) {
        Intent intent = new Intent("my-event");
        intent.putExtra("isPlay", isPlaying);
        intent.putExtra("duration", duration);
        intent.putExtra("singId", singId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Tapping the notification opens PlayerOldActivity for this song, with its parent stack built.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0, so
     * the newest singId is delivered.
     */
    public void showNotificationSing(Song sing) {
        Intent notificationIntent = new Intent(this, PlayerOldActivity.class);

        notificationIntent.putExtra("singId", sing.getSingId());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(sing.getTitle())
                .bigText(sing.getTitle());

        // The channel id "2" given here must match the channel created below for Android O and
        // later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"2")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(sing.getTitle())
                .setContentText(sing.getSinger())
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setColor(Color.parseColor("#a1c639"));

        // From Android O on, notifications need a channel; creating one whose id already exists is
        // allowed and keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String NOTIFICATION_CHANNEL_ID = "2";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Smule Download", importance);
            notificationChannel.setDescription("Notification");

            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // notify and startForeground share NotificationUtils.NOTIFICATION_ID, so one
            // notification is replaced rather than stacked.
            mNotificationManager.notify(NotificationUtils.NOTIFICATION_ID, notificationBuilder.build());
            startForeground(NotificationUtils.NOTIFICATION_ID, notificationBuilder.build());

        } else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = notificationBuilder
                    .build();
            // FLAG_NO_CLEAR keeps the notification from being cleared by the user on older
            // versions.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(NotificationUtils.NOTIFICATION_ID, notification);
            startForeground(NotificationUtils.NOTIFICATION_ID, notification);

        }
    }

    private static int getNotificationIcon() {
        // Lollipop and later use the earphones icon; older versions use the app icon.
        boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.mipmap.ic_earphones : R.mipmap.iconapp;
    }
}
