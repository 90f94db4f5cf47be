package bravevex.singdownloader.forsmule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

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
                playing = intent.getBooleanExtra("isPlay", false);
                playingId = intent.getIntExtra("singId", 0);
            }
        }, new IntentFilter("my-event"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                position = intent.getIntExtra("position", -1);
            }
        }, new IntentFilter("my-seekbar"));
    }

    private void send(Class<?> service, String command, int singId, int playlistId) {
        app.startService(new Intent(app, service).putExtra(command, true).putExtra("singId", singId).putExtra("playlistId", playlistId));
        runServices();
    }

    private void send(String command, int singId) {
        send(MyMediaPlayerService.class, command, singId, -1);
    }

    private void setRepeatMode(int mode) {
        app.getSharedPreferences("RepeatMode", 0).edit().putInt("repeatMode", mode).commit();
    }

    private void setShuffle() {
        app.getSharedPreferences("Mode", 0).edit().putBoolean("isShuffle", true).commit();
    }

    @Test
    public void startPlayTogglesBetweenPlayingAndPaused() {
        send(MyMediaPlayerService.START_PLAY, middle.getSingId());
        assertTrue(playing);
        assertEquals(middle.getSingId(), playingId);
        idleFor(5000);
        send(MyMediaPlayerService.START_PLAY, first.getSingId());
        assertFalse(playing);
        send(MyMediaPlayerService.START_PLAY, first.getSingId());
        assertTrue(playing);
        idleFor(1000);
        assertTrue("resumed, not restarted: " + position, position >= 5000);
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatAllWraps() {
        send(MyMediaPlayerService.START_PLAY, last.getSingId());
        send(MyMediaPlayerService.NEXT, 0);
        assertFalse(playing);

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
        idleFor(DURATION + 500);
        assertEquals(middle.getSingId(), playingId);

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
        send(MyMediaPlayerService.SEEK_BACK, 0);
        idleFor(1000);
        assertEquals(1000, position, 600);
    }

    @Test
    public void shuffleFromTheMiddleSongMovesToAnotherSong() {
        setShuffle();
        for (int i = 0; i < 5; i++) {
            send(MyMediaPlayerService.CHECK_STOP, 0);
            send(MyMediaPlayerService.START_PLAY, middle.getSingId());
            send(MyMediaPlayerService.START_PLAY, middle.getSingId());
            send(MyMediaPlayerService.NEXT, 0);
            assertTrue(playing);
            assertNotEquals(middle.getSingId(), playingId);
        }
    }

    @Test
    public void oldServiceShufflesByFolderPositionAndCopesWithOneSong() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SingDownloader");
        folder.mkdirs();
        new File(folder, "a.m4a").createNewFile();
        setShuffle();
        send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.START_PLAY, 0, -1);
        send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.NEXT, 0, -1);
        assertEquals(0, playingId);

        new File(folder, "b.m4a").createNewFile();
        new File(folder, "c.m4a").createNewFile();
        for (int i = 0; i < 5; i++) {
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.CHECK_STOP, 0, -1);
            app.stopService(new Intent(app, MyOldMediaPlayerService.class));
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.START_PLAY, 1, -1);
            send(MyOldMediaPlayerService.class, MyOldMediaPlayerService.NEXT, 0, -1);
            assertTrue(playing);
            assertNotEquals(1, playingId);
        }
    }
}
