/*
 * Drives MyMediaPlayerService and MyOldMediaPlayerService with start intents and reads the results
 * from local broadcasts. "my-event" gives whether a song plays and which one, and "my-seekbar"
 * gives the position in ms. Repeat mode and shuffle are set through the same preferences the
 * services read. The new service knows songs by singId, or by a playlist's order. The old one
 * knows them by their place in a SingDownloader folder on external storage.
 */
package bravevex.singdownloader.forsmule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import io.realm.RealmList;

/**
 * The commands of both player services, seen through the "my-event" and "my-seekbar" broadcasts
 * the player screens read.
 */
public class PlayerServicesTest extends AppTestSupport {
    /**
     * Each run stores three songs, so their ids are 1, 2 and 3 and the library queue is first,
     * middle, last. The other fields hold the values from the latest broadcasts.
     */
    private Song first, middle, last;
    private boolean playing;
    private int playingId;
    private int position;

    @Before
    public void listen() throws Exception {
        first = storeSong("First", false);
        middle = storeSong("Middle", false);
        last = storeSong("Last", false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as not playing and id 0.
                playing = intent.getBooleanExtra("isPlay", false);
                playingId = intent.getIntExtra("singId", 0);
            }
        }, new IntentFilter("my-event"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stays -1 when a broadcast has no position.
                position = intent.getIntExtra("position", -1);
            }
        }, new IntentFilter("my-seekbar"));
    }

    /**
     * Each command is a boolean extra named by its constant. runServices handles the start
     * commands at once, so the broadcasts arrive before the asserts. With playlistId -1 the queue
     * is the stored songs in id order.
     */
    private void send(Class<?> service, String command, int singId, int playlistId) {
        app.startService(new Intent(app, service).putExtra(command, true).putExtra("singId", singId).putExtra("playlistId", playlistId));
        runServices();
    }

    private void send(String command, int singId) {
        send(MyMediaPlayerService.class, command, singId, -1);
    }

    /**
     * Values as the tests use them: 1 wraps around at the ends (repeat all), 2 replays the
     * finished song (repeat one), and no value stops at the ends. commit writes before the next
     * command is read.
     */
    private void setRepeatMode(int mode) {
        app.getSharedPreferences("RepeatMode", 0).edit().putInt("repeatMode", mode).commit();
    }

    private void setShuffle() {
        app.getSharedPreferences("Mode", 0).edit().putBoolean("isShuffle", true).commit();
    }

    /** The old service knows its songs by their place in the folder. */
    private static File oldFolder(String... names) throws Exception {
        // Calls add to the same folder, so oldFolder("a.m4a") followed by oldFolder("b.m4a",
        // "c.m4a") leaves three files at positions 0, 1 and 2.
        File folder = new File(Environment.getExternalStorageDirectory(), "SingDownloader");
        folder.mkdirs();
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        return folder;
    }

    /**
     * START_PLAY on the song already playing pauses it, and a second one resumes from the paused
     * spot. After 5 s of play plus 1 s, the position is at least 5000. A different id starts from
     * the beginning. CHECK_PLAY with one, sent while other is paused, makes the next START_PLAY of
     * one start from 0.
     */
    private void startPlayTogglesAndResumesOnlyTheSameSong(Class<?> service, int one, int other) {
        send(service, MyMediaPlayerService.START_PLAY, one, -1);
        assertTrue(playing);
        assertEquals(one, playingId);
        idleFor(5000);
        send(service, MyMediaPlayerService.START_PLAY, one, -1);
        assertFalse(playing);
        send(service, MyMediaPlayerService.START_PLAY, one, -1);
        assertTrue(playing);
        idleFor(1000);
        assertTrue("resumed, not restarted: " + position, position >= 5000);

        send(service, MyMediaPlayerService.START_PLAY, one, -1);
        send(service, MyMediaPlayerService.START_PLAY, other, -1);
        idleFor(1000);
        assertEquals(other, playingId);
        assertTrue("another song starts from its beginning: " + position, position < 5000);

        idleFor(5000);
        send(service, MyMediaPlayerService.START_PLAY, other, -1);
        send(service, MyMediaPlayerService.CHECK_PLAY, one, -1);
        send(service, MyMediaPlayerService.START_PLAY, one, -1);
        idleFor(1000);
        assertEquals(one, playingId);
        assertTrue("the song of the opened screen starts from its beginning: " + position, position < 5000);
    }

    @Test
    public void startPlayTogglesBetweenPlayingAndPaused() throws Exception {
        startPlayTogglesAndResumesOnlyTheSameSong(MyMediaPlayerService.class, middle.getSingId(), first.getSingId());
        oldFolder("a.m4a", "b.m4a");
        // For the old service, 1 is b.m4a and 0 is a.m4a.
        startPlayTogglesAndResumesOnlyTheSameSong(MyOldMediaPlayerService.class, 1, 0);
    }

    /** A missing file fails when it is opened, a damaged one while it plays. */
    private void aSongThatCannotPlayStops(Class<?> service, int damaged, String damagedPath, String missingPath) {
        // The damaged file plays and then reports an error 1 s in. Setting the missing path as the
        // data source throws IOException.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(damagedPath), info);
        ShadowMediaPlayer.addException(DataSource.toDataSource(missingPath), new IOException("missing"));
        send(service, MyMediaPlayerService.START_PLAY, damaged, -1);
        assertTrue(playing);
        idleFor(3000);
        // The 3 s wait covers the error, and the service must stay stopped instead of starting the
        // song again.
        assertFalse("not replayed", playing);
        // NEXT moves to the missing file, which is last or c.m4a. Opening it fails, so nothing
        // plays.
        send(service, MyMediaPlayerService.NEXT, 0, -1);
        assertFalse(playing);
    }

    @Test
    public void aSongThatCannotPlayStopsInsteadOfPlayingAgain() throws Exception {
        aSongThatCannotPlayStops(MyMediaPlayerService.class, middle.getSingId(), middle.getSongPath(), last.getSongPath());
        File folder = oldFolder("a.m4a", "b.m4a", "c.m4a");
        aSongThatCannotPlayStops(MyOldMediaPlayerService.class, 1, new File(folder, "b.m4a").getAbsolutePath(), new File(folder, "c.m4a").getAbsolutePath());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatAllWraps() {
        send(MyMediaPlayerService.START_PLAY, last.getSingId());
        // last ends the library queue, so with no repeat mode NEXT stops.
        send(MyMediaPlayerService.NEXT, 0);
        assertFalse(playing);

        // In repeat all, NEXT from last wraps to first. PREVIOUS from first still stops and does
        // not wrap.
        setRepeatMode(1);
        send(MyMediaPlayerService.START_PLAY, last.getSingId());
        send(MyMediaPlayerService.NEXT, 0);
        assertTrue(playing);
        assertEquals(first.getSingId(), playingId);
        send(MyMediaPlayerService.PREVIOUS, 0);
        assertFalse(playing);
    }

    @Test
    public void aFinishedSongIsFollowedByTheNextOrRepeatedInRepeatOne() {
        send(MyMediaPlayerService.START_PLAY, first.getSingId());
        // Waiting DURATION plus 500 ms lets the song finish, and the service then plays middle.
        idleFor(DURATION + 500);
        assertEquals(middle.getSingId(), playingId);

        // Repeat one plays middle again when it finishes.
        setRepeatMode(2);
        idleFor(DURATION + 500);
        assertTrue(playing);
        assertEquals(middle.getSingId(), playingId);
    }

    @Test
    public void aPlaylistIsTheQueueFromItsFirstSong() {
        PlayList playList = new PlayList();
        playList.setName("Evening");
        RealmList<Song> songs = new RealmList<>();
        songs.add(last);
        songs.add(first);
        playList.setLstSongs(songs);
        RealmPlayListUtils.addPlayList(app, playList);

        // singId -1 with a playlist id starts at the playlist's first entry. The queue then
        // follows the playlist's order (last, first) and stops after its end.
        send(MyMediaPlayerService.class, MyMediaPlayerService.START_PLAY, -1, playList.getpId());
        assertEquals(last.getSingId(), playingId);
        send(MyMediaPlayerService.NEXT, 0);
        assertEquals(first.getSingId(), playingId);
        send(MyMediaPlayerService.NEXT, 0);
        assertFalse(playing);
    }

    @Test
    public void seekingByTenthsStaysWithinTheSong() {
        send(MyMediaPlayerService.START_PLAY, first.getSingId());
        // SEEK_TO jumps to progress in ms. Each SEEK_NEXT or SEEK_BACK moves 20000 ms. Traced:
        // 100000 + 20000 + 1000 of play gives 121000, then 121000 - 40000 + 1000 gives 82000. The
        // tolerance is 600.
        app.startService(new Intent(app, MyMediaPlayerService.class).putExtra(MyMediaPlayerService.SEEK_TO, true).putExtra("progress", 100000));
        runServices();
        send(MyMediaPlayerService.SEEK_NEXT, 0);
        idleFor(1000);
        assertEquals(121000, position, 600);
        send(MyMediaPlayerService.SEEK_BACK, 0);
        send(MyMediaPlayerService.SEEK_BACK, 0);
        idleFor(1000);
        assertEquals(82000, position, 600);

        app.startService(new Intent(app, MyMediaPlayerService.class).putExtra(MyMediaPlayerService.SEEK_TO, true).putExtra("progress", 5000));
        runServices();
        // From 5000 a step back stops at 0, and 1 s of play gives 1000.
        send(MyMediaPlayerService.SEEK_BACK, 0);
        idleFor(1000);
        assertEquals(1000, position, 600);
    }

    @Test
    public void shuffleMovesToAnyOtherSong() {
        setShuffle();
        Set<Integer> played = new HashSet<>();
        // Each round starts first, pauses it and sends NEXT, which must play. Over 20 rounds the
        // set must be exactly middle and last, so shuffle never picks the current song.
        for (int i = 0; i < 20; i++) {
            send(MyMediaPlayerService.CHECK_STOP, 0);
            send(MyMediaPlayerService.START_PLAY, first.getSingId());
            send(MyMediaPlayerService.START_PLAY, first.getSingId());
            send(MyMediaPlayerService.NEXT, 0);
            assertTrue(playing);
            played.add(playingId);
        }
        assertEquals(new HashSet<>(Arrays.asList(middle.getSingId(), last.getSingId())), played);
    }

    @Test
    public void oldServiceShufflesByFolderPositionAndCopesWithOneSong() throws Exception {
        // With a single file, shuffle NEXT stays on position 0.
        oldFolder("a.m4a");
        setShuffle();
        send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.START_PLAY, 0, -1);
        send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.NEXT, 0, -1);
        assertEquals(0, playingId);

        oldFolder("b.m4a", "c.m4a");
        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.CHECK_STOP, 0, -1);
            // Stopping the service ends each round, so the next START_PLAY reaches a new instance.
            app.stopService(new Intent(app, MyOldMediaPlayerService.class));
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.START_PLAY, 0, -1);
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.NEXT, 0, -1);
            assertTrue(playing);
            played.add(playingId);
        }
        // From position 0 in a, b, c, shuffle reaches only 1 and 2.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), played);
    }
}
