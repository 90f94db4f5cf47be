/*
 * Plays songs from the device's song store in a service that keeps itself in the foreground with a
 * notification, driven only by start intents whose boolean extras pick one command. onStartCommand
 * sends each command to play, pause, stop, seek, next, previous or repeat, and these share the
 * player, the two state flags, the current song id, the playlist id and the cached track list.
 * Results go back to the UI as local broadcasts: "my-event" carries the playing flag, the duration
 * and the song id, and "my-seekbar" carries the position every second while playing. Next,
 * previous and repeat walk the track list, guided by the repeat mode and shuffle preferences.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Random;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.PlayerActivity;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;

public class MyMediaPlayerService extends Service {

    /**
     * Holds a player only while a song is playing or paused. play creates a new one for each song,
     * and stop releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * These are boolean extra keys. onStartCommand tests them in a fixed else-if order, so if an
     * intent sets several, only the first true one is handled.
     */
    public static String START_PLAY = "START_PLAY";
    public static String CHECK_PLAY = "CHECK_PLAY";
    public static String CHECK_STOP = "CHECK_STOP";
    public static String START_PAUSE = "START_PAUSE";
    public static String SEEK_TO = "SEEK_TO";
    public static String SEEK_BACK = "SEEK_BACK";
    public static String SEEK_NEXT = "SEEK_NEXT";
    public static String NEXT = "NEXT";
    public static String PREVIOUS = "PREVIOUS";
    /**
     * Together the two flags give three states: playing, paused, or stopped when both are false.
     * Only play, pause and stop change them.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    /**
     * This is the last position in milliseconds that seekUpdation read and broadcast.
     */
    public int position = 0;
    private Song sing;
    /**
     * A value of -1 means no song has been chosen, and CHECK_PLAY then adopts the id from its
     * intent. CHECK_STOP sets it back to -1.
     */
    private int singId = -1;
    /**
     * A value of -1 means the track list is the whole song library rather than one playlist.
     */
    private int playListId = -1;
    /**
     * The track list that next, previous and repeat search by song id. Each of them loads it on
     * first use if it is still null.
     */
    private List<Song> lstSing;
    private int currentIndex;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, even one without extras, posts a notification and puts the service
        // in the foreground at once, unless a song is playing and its notification is shown. Later
        // branches may replace or cancel that notification through its id.
        if (!isPlaying) showNotificationSingTmp();
        // A sticky restart delivers a null intent, and an intent without extras carries no
        // command, so both only leave the placeholder notification in place.
        if (intent != null && intent.getExtras() != null) {
            int duration = 0;
            // START_PLAY toggles: if a song is already playing, it pauses instead of loading the
            // requested song. A paused player is resumed only for the song it holds.
            if (intent.getBooleanExtra(START_PLAY, false)) {
                if (!isPlaying) {
                    // Releasing a paused player that holds a different song makes play build a new
                    // player instead of resuming the old track.
                    if (isPause && singId != intent.getIntExtra("singId", 0)) stop();
                    singId = intent.getIntExtra("singId", 0);
                    playListId = intent.getIntExtra("playlistId",-1);
                    sing = RealmSongUtils.getSingById(this, singId);
                    if(playListId != -1) {
                        lstSing = RealmPlayListUtils.getPlayListId(this,playListId).getLstSongs();
                        // Because the default for a missing extra is 0, this branch runs only when
                        // the caller passes -1 explicitly, and it then starts the playlist's first
                        // song.
                        if(singId == -1){
                            if(lstSing != null && lstSing.size() > 0){
                                singId = lstSing.get(0).getSingId();
                                sing = lstSing.get(0);
                            }
                        }
                    }
                    else{
                        lstSing = RealmSongUtils.getSongs(this);
                    }
                    // If no song is found, nothing plays, but the placeholder notification stays
                    // in the foreground.
                    if (sing != null) {
                        play(sing.getSongPath());
                    }
                } else {
                    pause();
                }
            } else if (intent.getBooleanExtra(CHECK_PLAY, false)) {
                // This lets a service that was restarted or never used adopt the caller's song. It
                // keeps the current playListId, which is still -1 on a fresh service, so the whole
                // library is loaded.
                if(singId == -1){
                    singId = intent.getIntExtra("singId", 0);
                    sing = RealmSongUtils.getSingById(this, singId);
                    if(playListId != -1){
                        lstSing = RealmPlayListUtils.getPlayListId(this,playListId).getLstSongs();
                    }else{
                        lstSing = RealmSongUtils.getSongs(this);
                    }
                }

                // While playing, a request for a different song switches to it, and a request for
                // the same song leaves playback alone. While not playing, a paused player of the
                // same song is kept and anything else is released.
                int requestedSingId = intent.getIntExtra("singId", 0);
                if (isPlaying) {
                    if (singId != requestedSingId) {
                        stop();
                        singId = requestedSingId;
                        sing = RealmSongUtils.getSingById(this, singId);
                        if (sing != null) {
                            play(sing.getSongPath());
                        } else {
                            stop();
                        }
                    }
                } else {
                    showNotificationSing(sing);
                    if (!isPause || singId != requestedSingId)
                        stop();
                }
                // The id is overwritten even when the request did not switch songs. This way the
                // broadcast below always reports the song the caller asked about.
                singId = requestedSingId;
                // The duration is only read from a player that is actually running. A paused,
                // stopped or still-preparing player reports 0.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    duration = mediaPlayer.getDuration();
                sendBroadcastToPlayer(duration);
            } else if (intent.getBooleanExtra(SEEK_TO, false)) {
                int pos = intent.getIntExtra("progress", 0);
                if (mediaPlayer != null && (isPlaying || isPause)) {
                    mediaPlayer.seekTo(pos);
                }
            } else if (intent.getBooleanExtra(SEEK_NEXT, false)) {
                if (mediaPlayer != null && (isPlaying || isPause)) {
                    if (mediaPlayer != null) duration = mediaPlayer.getDuration();
                    // This jumps ahead by a tenth of the track. For example, with a 200000 ms
                    // track at 190000, it computes 210000, which is clamped to 200000.
                    int pos = mediaPlayer.getCurrentPosition() + duration / 10;
                    if (pos > duration) pos = duration;
                    mediaPlayer.seekTo(pos);
                }
            } else if (intent.getBooleanExtra(SEEK_BACK, false)) {
                if (mediaPlayer != null && (isPlaying || isPause)) {
                    if (mediaPlayer != null) duration = mediaPlayer.getDuration();
                    // This jumps back by a tenth of the track. For example, with a 200000 ms track
                    // at 5000, it computes -15000, which is clamped to 0.
                    int pos = mediaPlayer.getCurrentPosition() - duration / 10;
                    if (pos < 0) pos = 0;
                    mediaPlayer.seekTo(pos);
                }
            } else if (intent.getBooleanExtra(CHECK_STOP, false)) {
                // Only a paused player is torn down, so a song that is playing keeps going when
                // this command arrives.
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
        // START_STICKY asks the system to recreate the service after it is killed. The command
        // then comes back with a null intent, which the null check above handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This releases the player and removes the foreground notification.
        stop();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients control the service only through startService
        // intents.
        return null;
    }

    /**
     * Each run calls seekUpdation, which posts this same Runnable again while a song is playing.
     * This forms a one-second polling loop.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * The Handler is created while the service is being constructed, so it is tied to that
     * thread's looper.
     */
    Handler seekHandler = new Handler();

    public void seekUpdation() {
        if (isPlaying) {
            // The next tick is scheduled before the current position is read. The loop ends on the
            // first tick that finds isPlaying false, after pause or stop.
            seekHandler.postDelayed(run, 1000);
            position = mediaPlayer.getCurrentPosition();
            Intent intent = new Intent("my-seekbar");
            intent.putExtra("position", position);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void play(String path) {
        try {
            // While a song is playing, calling this does nothing. Callers that switch songs call
            // stop first, as next and CHECK_PLAY do.
            if (!isPlaying) {
                // The flag is set before the asynchronous prepare finishes, so the service counts
                // as playing while the file is still loading.
                isPlaying = true;
                if (!isPause) {
                        try {
                            Uri uri = Uri.parse(path);
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
                                    // On a playback error, the player is released, and a zero
                                    // duration with isPlay false tells the UI that nothing is
                                    // playing.
                                    stop();
                                    sendBroadcastToPlayer(0);
                                    return true;
                                }
                            });
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    // Playback starts only here, once prepareAsync has finished.
                                    // This is also the broadcast that gives the UI the real
                                    // duration.
                                    mediaPlayer.start();
                                    int duration = 0;
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) duration = mediaPlayer.getDuration();
                                    sendBroadcastToPlayer(duration);
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // When a track ends, repeat mode 2 replays it. Any other mode
                                    // moves on through next, which wraps to the start only in mode
                                    // 1.
                                    SharedPreferences sharedPref = getSharedPreferences(
                                            "RepeatMode", Context.MODE_PRIVATE);
                                    int repeatMode = sharedPref.getInt("repeatMode", 0);
                                    if(repeatMode != 2)
                                         next();
                                    else
                                         repeat();
                                }
                            });
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(getApplicationContext(), uri);
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            // If the source cannot be set or parsed, the service drops back to
                            // stopped and reports a zero duration.
                            stop();
                            sendBroadcastToPlayer(0);
                            return;
                        }
                } else {
                    // When the player is paused, the existing player is resumed in place, which
                    // keeps its position.
                    mediaPlayer.start();
                    int duration = 0;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) duration = mediaPlayer.getDuration();
                    sendBroadcastToPlayer(duration);
                }
                showNotificationSing(sing);
                seekUpdation();
                // The paused flag is cleared only at the end, because the branch above uses it to
                // choose between resuming and creating a player.
                isPause = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * This moves a playing song to the paused state and keeps the player, so play can resume it
     * later. Afterwards it reports the state with the track duration.
     */
    private void pause() {
        if (isPlaying) {
            isPlaying = false;
            isPause = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                int duration = 0;
                if (mediaPlayer != null) duration = mediaPlayer.getDuration();
                sendBroadcastToPlayer(duration);
            }
        }
        // The notification is removed and the service leaves the foreground even when nothing was
        // playing.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationUtils.NOTIFICATION_ID);
        NotificationUtils.cancelNotification(this);
        stopForeground(true);
    }
    /**
     * This releases the player and returns to the stopped state, whether it was playing or paused.
     * The notification and foreground state are always cleared.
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
     * This restarts the current song from the beginning by finding it in the track list and
     * replaying it through stop and play.
     */
    private void repeat() {
        if(lstSing == null) {
            if (playListId != -1) {
                lstSing = RealmPlayListUtils.getPlayListId(this, playListId).getLstSongs();
            } else {
                lstSing = RealmSongUtils.getSongs(this);
            }
        }
        if(lstSing != null){
            // This is a linear search by song id. If the id is not in the list, the index ends
            // equal to the list size, and the else branch reports a stop.
            int currentIndex = 0;
            for (Song item : lstSing) {
                if (item.getSingId() == singId) {
                    break;
                }
                currentIndex++;
            }

            stop();
            if (currentIndex != lstSing.size()) {
                sing = lstSing.get(currentIndex);
                singId = sing.getSingId();
                play(sing.getSongPath());
                int duration = 0;
                // Right after play, the new player is usually still preparing, so this broadcast
                // normally carries 0. The onPrepared broadcast follows with the real duration.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) duration = mediaPlayer.getDuration();
                sendBroadcastToPlayer(duration);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }
    /**
     * This picks the next song's index from the list position, the repeat mode and the shuffle
     * setting, then stops and plays that song. An index equal to the list size means the end of
     * the list.
     */
    private void next() {
        if(lstSing == null) {
            if (playListId != -1) {
                lstSing = RealmPlayListUtils.getPlayListId(this, playListId).getLstSongs();
            } else {
                lstSing = RealmSongUtils.getSongs(this);
            }
        }
        if(lstSing != null){
            int currentIndex = 0;
            for (Song item : lstSing) {
                if (item.getSingId() == singId) {
                    break;
                }
                currentIndex++;
            }
            // The current index is kept so shuffle can skip the song that just played.
            int restPosition = currentIndex;
            if(currentIndex <= lstSing.size() - 1){
                currentIndex++;
            }
            SharedPreferences sharedPref = getSharedPreferences(
                    "RepeatMode", Context.MODE_PRIVATE);
            int repeatMode = sharedPref.getInt("repeatMode", 0);
            // Repeat mode 1 wraps past the end. For example, in a list of 3, the last song at
            // index 2 gives 3, which becomes 0.
            if(repeatMode == 1) {
                if(currentIndex == lstSing.size())
                    currentIndex = 0;
            }
            SharedPreferences sharedPref2 = getSharedPreferences(
                    "Mode", Context.MODE_PRIVATE);
            boolean isShuffle = sharedPref2.getBoolean("isShuffle", false);
            // Shuffle draws from size-1 slots and then shifts draws at or above the current index
            // up by one, so the current song is never picked. For example, with size 5 and current
            // 2, a draw of 2 becomes 3, and a draw of 1 stays 1.
            if(isShuffle) {
                if(lstSing.size()>1) {
                    Random rand = new Random();
                    currentIndex = rand.nextInt(lstSing.size()-1);
                }
                if (restPosition <= currentIndex && currentIndex <= lstSing.size() -1)currentIndex = currentIndex + 1;
            }


            stop();
            // With no wrap, stepping past the last song stops playback and reports a zero
            // duration.
            if (currentIndex != lstSing.size()) {
                sing = lstSing.get(currentIndex);
                singId = sing.getSingId();
                play(sing.getSongPath());
                int duration = 0;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) duration = mediaPlayer.getDuration();
                sendBroadcastToPlayer(duration);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }

    /**
     * This steps one song back in the track list, found by song id, then stops and plays that
     * song.
     */
    private void previous() {
        if(lstSing == null) {
            if (playListId != -1) {
                lstSing = RealmPlayListUtils.getPlayListId(this, playListId).getLstSongs();
            } else {
                lstSing = RealmSongUtils.getSongs(this);
            }
        }
        if(lstSing != null){
            int currentIndex = 0;
            for (Song item : lstSing) {
                if (item.getSingId() == singId) {
                    break;
                }
                currentIndex++;
            }

            if(currentIndex >= 0){
                // The index is never negative here, so it is always decremented. From the first
                // song it becomes -1, which stops playback. If the id is not found, it moves from
                // the list size to the last song.
                currentIndex--;
            }
            stop();
            if (currentIndex >= 0) {
                sing = lstSing.get(currentIndex);
                singId = sing.getSingId();
                play(sing.getSongPath());
                int duration = 0;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) duration = mediaPlayer.getDuration();
                sendBroadcastToPlayer(duration);
            } else {
                sendBroadcastToPlayer(0);
            }
        }
    }

    /**
     * This is the state report that every command path sends. A duration of 0 means stopped,
     * paused at an unknown length, failed or still preparing, depending on the isPlay flag.
     */
    private void sendBroadcastToPlayer(int duration) {
        Intent intent = new Intent("my-event");
        intent.putExtra("isPlay", isPlaying);
        intent.putExtra("duration", duration);
        intent.putExtra("singId", singId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Both notification methods use this channel and post with NotificationUtils.NOTIFICATION_ID,
     * so each replaces the other, and pause() and stop() remove it.
     */
    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "2";
    /**
     * This posts the song's notification and makes the service a foreground service. Tapping it
     * opens the player activity for that song id, with its parent activities on the back stack.
     */
    public void showNotificationSing(Song sing) {
        // Without a song, a placeholder with id 0 is shown so the service can still enter the
        // foreground.
        if(sing == null){
            sing = new Song();
            sing.setSingId(0);
            sing.setTitle("Service is working");
            sing.setSinger(" ");
        }
        Intent resultIntent = new Intent(this, PlayerActivity.class);
        resultIntent.putExtra("singId", sing.getSingId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. The tap therefore always opens the most recently shown song.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(sing.getTitle())
                .bigText(sing.getTitle());
        NotificationCompat.Builder taskActivity = new NotificationCompat.Builder(this, DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(sing.getTitle())
                .setContentText(sing.getSinger())
                .setStyle(bigTextStyle)
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setColor(Color.parseColor("#a1c639"));

        // From Android O on, a notification must belong to a channel. Creating the channel on
        // every call keeps it present before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, "Smule Download", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notification");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(NotificationUtils.NOTIFICATION_ID, taskActivity.build());
            startForeground(NotificationUtils.NOTIFICATION_ID, taskActivity.build());
        }else{
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification n = taskActivity.build();
            // Before Android O, this flag keeps the user from clearing the notification by swiping
            // it away.
            n.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(NotificationUtils.NOTIFICATION_ID, n);
            startForeground(NotificationUtils.NOTIFICATION_ID, n);
        }
    }

    /**
     * This posts a title-only notification with song id 0. It lets the service enter the
     * foreground at once on a start command, before any song is known.
     */
    public void showNotificationSingTmp() {
        Intent resultIntent = new Intent(this, PlayerActivity.class);
        resultIntent.putExtra("singId", 0);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle("Service working")
                .bigText("Service working");
        NotificationCompat.Builder taskActivity = new NotificationCompat.Builder(this, DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("Service working")
                .setContentText(" ")
                .setStyle(bigTextStyle)
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setColor(Color.parseColor("#a1c639"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, "Smule Download", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notification");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(NotificationUtils.NOTIFICATION_ID, taskActivity.build());
            startForeground(NotificationUtils.NOTIFICATION_ID, taskActivity.build());
        }else{
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification n = taskActivity.build();
            n.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(NotificationUtils.NOTIFICATION_ID, n);
            startForeground(NotificationUtils.NOTIFICATION_ID, n);
        }
        Log.e("dada","dada");
    }

    /**
     * This picks the ic_earphones icon on Lollipop and later, and the app icon on older versions.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_earphones : R.mipmap.iconapp;
    }
}
