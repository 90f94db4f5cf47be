/*
 * Puts two files in the old SingDownloader folder, then works the Old tab of MainActivity. The row
 * menu shares a file through the app's content provider and copies it to Downloads, and a row tap
 * opens PlayerOldActivity on MyOldMediaPlayerService. The id handed to the video screen is the row
 * index, so Beta at row 1 goes out as 1 with singOld true.
 */
package bravevex.singdownloader.forsmule.activity;

import static bravevex.singdownloader.forsmule.activity.PlayerActivityTest.imageOf;
import static bravevex.singdownloader.forsmule.activity.PlayerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.OldDownloadedFragment;
import bravevex.singdownloader.forsmule.utils.MyOldMediaPlayerService;

/**
 * Songs of the old version's folder: the Old tab, its menu, and their player.
 */
public class PlayerOldActivityTest extends AppTestSupport {

    @Test
    public void oldTabListsTheFolderAndItsSongsPlayShareAndCopy() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SingDownloader");
        folder.mkdirs();
        new File(folder, "Alpha.m4a").createNewFile();
        new File(folder, "Beta.mp4").createNewFile();
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = FetchRecordingTest.fragment(main, OldDownloadedFragment.class).getView().findViewById(R.id.recycler_view_recording);
        // Titles are file names without their extension, with Alpha expected first and Beta
        // second.
        assertEquals("Alpha", rowTitle(list, 0));
        assertEquals("Beta", rowTitle(list, 1));

        clickInRow(list, 1, R.id.imgMore);
        clickItem(latestDialog(), 0);
        // The share is wrapped in a chooser, so the stream Uri sits inside the EXTRA_INTENT of the
        // intent that was started.
        Uri shared = shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bravevex.singdownloader.forsmule.provider", shared.getAuthority());
        clickInRow(list, 1, R.id.imgMore);
        clickItem(latestDialog(), 1);
        // Menu item 1 copies the file into the public Downloads directory under its own name.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Beta.mp4").exists());

        // View id 0 clicks the row itself rather than one of its children.
        clickInRow(list, 1, 0);
        PlayerOldActivity player = follow(main, PlayerOldActivity.class);
        runServices();
        assertEquals("Beta", text(player, R.id.txtTitle));
        player.findViewById(R.id.btnPlay).performClick();
        runServices();
        assertEquals(R.mipmap.ic_pause, imageOf(player.findViewById(R.id.btnPlay)));
        // Previous from Beta lands on Alpha and next returns to Beta, stepping through the rows in
        // list order.
        player.findViewById(R.id.btnPrevious).performClick();
        runServices();
        assertEquals("Alpha", text(player, R.id.txtTitle));
        player.findViewById(R.id.btnNext).performClick();
        runServices();
        assertEquals("Beta", text(player, R.id.txtTitle));

        player.findViewById(R.id.btnVideo).performClick();
        assertEquals(MyOldMediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent video = nextScreen(player);
        assertEquals(1, video.getIntExtra("singId", -1));
        assertTrue(video.getBooleanExtra("singOld", false));
        // With singOld true, the video screen finds the title by index in the old folder.
        VideoPlayerActivity videoPlayer = launch(VideoPlayerActivity.class, video);
        assertEquals("Beta", text(videoPlayer, R.id.txtTitle));
    }
}
