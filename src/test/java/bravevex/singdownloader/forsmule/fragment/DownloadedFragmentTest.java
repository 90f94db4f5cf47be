/*
 * Robolectric tests of the Downloaded tab in MainActivity. They store a song and a playlist that
 * holds it, open the tab's recording list, and pick each option of row 0's menu by its index.
 * After each option they check what followed: the started intent, a toast, a file in public
 * storage, the song store, or the playlist details screen. A second test writes a notification
 * JSON into shared preferences and checks the banner and the store link it opens.
 */
package bravevex.singdownloader.forsmule.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.MainActivity;
import bravevex.singdownloader.forsmule.activity.PlayListDetailsActivity;
import bravevex.singdownloader.forsmule.activity.PlayerActivity;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;
import io.realm.RealmList;

public class DownloadedFragmentTest extends AppTestSupport {
    private MainActivity main;

    /**
     * Each call launches a new MainActivity and keeps it in main, because later checks read
     * started intents and views from that activity. It then looks for the DownloadedFragment among
     * the attached fragments and throws AssertionError if there is none.
     */
    private RecyclerView openList() {
        main = launch(MainActivity.class);
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadedFragment) {
                return fragment.getView().findViewById(R.id.recycler_view_recording);
            }
        }
        throw new AssertionError("no Downloaded tab");
    }

    /**
     * Opens row 0's more button and clicks the option-th item of the newest dialog. The test
     * relies on this index order: 0 share file, 1 share link, 2 copy to Music, 3 copy to
     * Downloads, 4 rename, 5 delete.
     */
    private void chooseOption(RecyclerView list, int option) {
        clickInRow(list, 0, R.id.imgMore);
        clickItem(latestDialog(), option);
    }

    @Test
    public void menuSharesCopiesRenamesAndDeletesASongAlsoInItsPlaylist() throws Exception {
        // Granted before any option runs, because options 2 and 3 write into public external
        // folders.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Song song = storeSong("Morning Song", false);
        PlayList playList = new PlayList();
        playList.setLstSongs(new RealmList<Song>());
        playList.getLstSongs().add(song);
        RealmPlayListUtils.addPlayList(app, playList);
        // Built once, before the rename and the delete, so both later launches of the details
        // screen show the same playlist as it is at that moment.
        Intent details = new Intent(app, PlayListDetailsActivity.class).putExtra("playlistId", playList.getpId());
        RecyclerView list = openList();
        assertEquals("Morning Song", rowTitle(list, 0));

        chooseOption(list, 0);
        // Both share options arrive wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT. The stream must be a content URI under the app's provider authority, not a
        // file path.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("bravevex.singdownloader.forsmule.provider", stream.getAuthority());
        assertTrue(shared.getType().startsWith("audio/"));

        chooseOption(list, 1);
        Intent link = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(song.getUrlSong(), link.getStringExtra(Intent.EXTRA_TEXT));

        chooseOption(list, 2);
        assertEquals("Copied to gallery", latestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "SingDownloader/Morning Song.m4a").exists());

        chooseOption(list, 3);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Morning Song.m4a").exists());

        chooseOption(list, 4);
        // A name of only spaces is refused with the msg_enterName toast, so the name is trimmed
        // before the empty check.
        enterText(latestDialog(), R.id.edtName, "  ");
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_enterName), latestToast());
        chooseOption(list, 4);
        enterText(latestDialog(), R.id.edtName, "Evening Song");
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Evening Song", rowTitle(list, 0));
        assertEquals("Evening Song", RealmSongUtils.getSingById(app, song.getSingId()).getTitle());
        // The new title must also reach the copy of the song held in the playlist, as the details
        // screen shows.
        assertEquals("Evening Song", rowTitle(launch(PlayListDetailsActivity.class, details).findViewById(R.id.recycleViewProject), 0));

        // Tapping the row itself opens PlayerActivity for this song's singId.
        clickInRow(list, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(song.getSingId(), player.getIntExtra("singId", -1));

        // Delete clears the store, the adapter and the playlist, which is seen on a fresh details
        // launch.
        chooseOption(list, 5);
        assertTrue(RealmSongUtils.getSongs(app).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        RecyclerView detailList = launch(PlayListDetailsActivity.class, details).findViewById(R.id.recycleViewProject);
        assertEquals(0, detailList.getAdapter().getItemCount());
    }

    @Test
    public void storedNotificationShowsTheBannerThatOpensTheStore() {
        // With "changed" true the banner is shown, and "link" is a package name that the click
        // turns into a market details URI.
        SharePreferenceUtils.saveSharedPreference(app, "Notification",
                "{\"changed\":true,\"image\":\"http://localhost:9/banner.png\",\"link\":\"com.example.karaoke\"}");
        openList();
        View banner = main.findViewById(R.id.lnlLVAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("market://details?id=com.example.karaoke", shadowOf(main).getNextStartedActivity().getDataString());

        // With "changed" false, the next launch hides the banner with GONE.
        SharePreferenceUtils.saveSharedPreference(app, "Notification", "{\"changed\":false}");
        openList();
        assertEquals(View.GONE, main.findViewById(R.id.lnlLVAd).getVisibility());
    }
}
