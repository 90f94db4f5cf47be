/*
 * Takes one playlist through its whole life in PlaylistActivity and PlayListDetailsActivity,
 * checking both the lists on screen and what RealmPlayListUtils has stored. Songs are added from
 * SongListSelectActivity. The details screen is then relaunched with its own intent so it shows
 * the added songs. Playback started from the playlist menu is observed through a local broadcast
 * on "my-event".
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;

public class PlaylistActivityTest extends AppTestSupport {

    @Test
    public void playlistIsCreatedRenamedFilledPlayedEmptiedAndDeleted() throws Exception {
        Song first = storeSong("First", false);
        Song second = storeSong("Second", false);
        PlaylistActivity playlists = launch(PlaylistActivity.class);
        RecyclerView list = playlists.findViewById(R.id.recycleViewProject);

        playlists.findViewById(R.id.btnAdd).performClick();
        idle();
        // Confirming with an empty name is refused with a toast, and no row is created.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_enterName), latestToast());
        playlists.findViewById(R.id.btnAdd).performClick();
        idle();
        enterText(latestDialog(), R.id.edtPlaylistName, "Road trip");
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Road trip", rowTitle(list, 0));

        // In the playlist row menu, item 1 renames. Item 0 plays and item 2 deletes, as used
        // further down.
        clickInRow(list, 0, R.id.imgMore);
        clickItem(latestDialog(), 1);
        enterText(latestDialog(), R.id.edtName, "Night drive");
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Night drive", rowTitle(list, 0));

        clickInRow(list, 0, 0);
        PlayListDetailsActivity details = follow(playlists, PlayListDetailsActivity.class);
        details.findViewById(R.id.btnAdd).performClick();
        SongListSelectActivity select = follow(details, SongListSelectActivity.class);
        RecyclerView songs = select.findViewById(R.id.recycleViewProject);
        // Tapping the more icon in the song picker adds that song, and the playlist keeps the
        // order of adding: Second is added before First.
        clickInRow(songs, 1, R.id.imgMore);
        clickInRow(songs, 0, R.id.imgMore);
        assertEquals("Added", latestToast());
        select.finish();
        // A new launch with the same intent reads the playlist again, so both added songs are
        // listed.
        details = launch(PlayListDetailsActivity.class, details.getIntent());
        RecyclerView detailList = details.findViewById(R.id.recycleViewProject);
        assertEquals("Second", rowTitle(detailList, 0));
        assertEquals("First", rowTitle(detailList, 1));

        final Intent[] played = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                played[0] = intent;
            }
        }, new IntentFilter("my-event"));
        // This list is still the playlist screen's RecyclerView, so item 0 here plays the whole
        // playlist.
        clickInRow(list, 0, R.id.imgMore);
        clickItem(latestDialog(), 0);
        runServices();
        // Playing sends the playlist's first song, Second, in the broadcast with isPlay true.
        assertTrue(played[0].getBooleanExtra("isPlay", false));
        assertEquals(second.getSingId(), played[0].getIntExtra("singId", 0));

        clickInRow(detailList, 0, R.id.imgMore);
        // Confirming removal of detail row 0 drops Second, which leaves First as the only stored
        // song.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, detailList.getAdapter().getItemCount());
        assertEquals(first.getSingId(), RealmPlayListUtils.getPlayList(app).get(0).getLstSongs().get(0).getSingId());

        clickInRow(list, 0, R.id.imgMore);
        // Item 2 deletes the playlist, both on screen and in storage.
        clickItem(latestDialog(), 2);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(RealmPlayListUtils.getPlayList(app).isEmpty());
    }
}
