/*
 * Drives MainActivity's Downloaded tab from end to end. The add button's dialog takes a link, and
 * the activity loads a corrected address into its hidden WebView. The test then acts as the page's
 * script by handing HTML to the registered script interface. The parsed recording is downloaded,
 * stored through RealmSongUtils and listed. Tests that download call startSite first. The others
 * rely on the default site address, where calls fail at once. The helpers fragment, pageLoaded and
 * loadedUrl are package-visible so that FollowedUsersTest can reuse them.
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.List;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.DownloadedFragment;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;

/**
 * A recording link pasted on the Downloaded tab: the link's checks, the page fetched in the hidden
 * WebView (whose HTML the test hands over, as the page's script would), the parse and the download.
 */
public class FetchRecordingTest extends AppTestSupport {

    /**
     * Returns the first fragment of the requested type from the activity's fragment manager. It
     * fails the test instead of returning null, so callers can chain getView() safely in the test.
     */
    static <T extends Fragment> T fragment(FragmentActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Plays the loaded page's part: its script hands the HTML to the activity. */
    static void pageLoaded(BaseFetchWebActivity activity, String html) {
        WebView webView = activity.findViewById(R.id.webView_fetch);
        ((BaseFetchWebActivity.HtmlScriptInterface) shadowOf(webView).getJavascriptInterface("HtmlViewer")).showHTML(html);
        idle();
    }

    static String loadedUrl(BaseFetchWebActivity activity) {
        // Gives the last address the activity asked the WebView to load, or null if it loaded
        // none. Tests use this to check how a link was corrected.
        return shadowOf((WebView) activity.findViewById(R.id.webView_fetch)).getLastLoadedUrl();
    }

    private static String page(String title, String head, String body) {
        return "<html><head><title>" + title + "</title>" + head + "</head><body>" + body + "</body></html>";
    }

    /**
     * The meta tags give the cover image and the audio/mp4 type. The _zlqgep anchor gives the
     * title. The two _rn6qg6 anchors give the singer and then the other singer. The audio
     * element's src points at the local server's media file.
     */
    private String audioPage() {
        return page("Morning Song | Smule",
                "<meta name=\"twitter:image:src\" content=\"" + siteBase + "media/cover1.png\">"
                        + "<meta name=\"twitter:player:stream:content_type\" content=\"audio/mp4\">",
                "<a class=\"_zlqgep\">Morning Song</a><a class=\"_rn6qg6\" title=\"anna\"></a><a class=\"_rn6qg6\" title=\"ben\"></a>"
                        + "<audio id=\"jp_audio_0\" src=\"" + siteBase + "media/song.m4a\"></audio>");
    }

    /**
     * Opens the add dialog, overwrites whatever the dialog prefilled in edtPath with the link, and
     * confirms.
     */
    private void fetch(MainActivity main, String link) {
        fragment(main, DownloadedFragment.class).getView().findViewById(R.id.img_add).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtPath)).setText(link);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void pastedLinkIsFetchedDownloadedStoredAndListed() throws Exception {
        startSite();
        String link = "http://www.smule.com/recording/morning-song/1001";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        MainActivity main = launch(MainActivity.class);
        fragment(main, DownloadedFragment.class).getView().findViewById(R.id.img_add).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals(link, ((EditText) dialog.findViewById(R.id.edtPath)).getText().toString());
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        // The activity rewrites the http scheme to https before loading.
        assertEquals("https://www.smule.com/recording/morning-song/1001", loadedUrl(main));

        pageLoaded(main, audioPage());
        // The download finishes in the background, so the test polls the library until one song
        // appears.
        waitUntil("the song is stored", () -> RealmSongUtils.getSongs(app).size() == 1);
        Song song = RealmSongUtils.getSongs(app).get(0);
        assertEquals("Morning Song", song.getTitle());
        assertEquals("anna", song.getSinger());
        assertEquals("ben", song.getOtherSinger());
        assertFalse(song.isVideo());
        assertEquals(siteBase + "media/song.m4a", song.getUrlSong());
        // Matching the length of the served file shows that the whole file was downloaded.
        assertEquals(new File("stubs/site/media/song.m4a").length(), new File(song.getSongPath()).length());

        // The success dialog appears only after the song is stored, so the test waits until its
        // message view exists.
        waitUntil("the success dialog shows", () -> latestDialog().findViewById(android.R.id.message) != null);
        assertEquals("Morning Song", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        RecyclerView list = fragment(main, DownloadedFragment.class).getView().findViewById(R.id.recycler_view_recording);
        assertEquals("Morning Song", rowTitle(list, 0));

        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog starts a screen that carries the stored song's singId as an int
        // extra; -1 would mean the extra is missing.
        assertEquals(song.getSingId(), nextScreen(main).getIntExtra("singId", -1));
    }

    @Test
    public void linksAreCorrectedOnlySiteRecordingLinksAreFetchedAndGetLinksOpensTheSite() {
        MainActivity main = launch(MainActivity.class);
        fetch(main, "www.smule.com/p/1001");
        assertEquals("https://www.smule.com/p/1001", loadedUrl(main));
        // A trailing /ensembles is dropped before loading, so .../c/abc/ensembles loads .../c/abc.
        fetch(main, "https://www.smule.com/c/abc/ensembles");
        assertEquals("https://www.smule.com/c/abc", loadedUrl(main));

        // A link to another host and an empty link both show the error toast. A site link that is
        // not a recording, like /explore, loads nothing, so the last loaded address stays the
        // previous one.
        fetch(main, "https://www.example.com/recording/x/1");
        assertEquals("Invalid Smule Link", latestToast());
        fetch(main, "https://www.smule.com/explore");
        assertEquals("https://www.smule.com/c/abc", loadedUrl(main));
        fetch(main, "");
        assertEquals("Invalid Smule Link", latestToast());

        // The neutral button opens a two-item list. Item 0 starts a view intent for the site and
        // item 1 starts one for the market page, each carrying that address as its data.
        for (String opened : new String[]{"https://www.smule.com", "market://details?id=com.smule.singandroid"}) {
            fragment(main, DownloadedFragment.class).getView().findViewById(R.id.img_add).performClick();
            idle();
            clickButton(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
            clickItem(latestDialog(), opened.startsWith("market") ? 1 : 0);
            assertEquals(opened, nextScreen(main).getDataString());
        }
    }

    @Test
    public void hlsVideoLinkBecomesIts240pSegmentAndManySingersAreCounted() throws Exception {
        startSite();
        MainActivity main = launch(MainActivity.class);
        // fetchFromWebView skips the dialog and loads the link directly.
        main.fetchFromWebView("https://www.smule.com/recording/river-duet/2002");
        pageLoaded(main, page("River Duet",
                "<meta name=\"twitter:player:stream:content_type\" content=\"video/mp4\">",
                "<a class=\"_rn6qg6\" title=\"ben\"></a><a class=\"_rn6qg6\" title=\"anna\"></a><a class=\"_rn6qg6\" title=\"carla\"></a>"
                        + "<video class=\"vjs-tech\" src=\"" + siteBase + "media/video.m3u8\"></video>"));
        waitUntil("the song is stored", () -> RealmSongUtils.getSongs(app).size() == 1);
        Song song = RealmSongUtils.getSongs(app).get(0);
        // The .m3u8 source address is rewritten to its 240 segment, so media/video.m3u8 becomes
        // media/240_video.ts. The file saved on disk keeps the .ts extension.
        assertEquals(siteBase + "media/240_video.ts", song.getUrlSong());
        assertTrue(song.isVideo());
        // With three singer anchors, the other singer becomes a count instead of the second name.
        assertEquals("3 singers", song.getOtherSinger());
        assertTrue(new File(song.getSongPath()).getName().endsWith(".ts"));
    }

    @Test
    public void removedRecordingPageShowsItsToastAndAnUnknownPageOpensInTheWebScreen() {
        MainActivity main = launch(MainActivity.class);
        main.fetchFromWebView("https://www.smule.com/recording/gone/1");
        // The page title "Content Removed" leads to the removal toast and no next screen.
        pageLoaded(main, page("Content Removed", "", "<p>This recording is gone</p>"));
        waitUntil("the toast shows", () -> "Recording is deleted by user".equals(latestToast()));
        assertNull(nextScreen(main));

        main.fetchFromWebView("https://www.smule.com/recording/hidden/2");
        // With no audio or video source on the page, the activity opens WebActivity with the
        // original link as the "url" extra and stores nothing.
        pageLoaded(main, page("Hidden Song", "", "<div id=\"player\"></div>"));
        waitUntil("the web screen opens", () -> shadowOf(main).peekNextStartedActivity() != null);
        WebActivity web = follow(main, WebActivity.class);
        assertEquals("https://www.smule.com/recording/hidden/2", web.getIntent().getStringExtra("url"));
        List<Song> songs = RealmSongUtils.getSongs(app);
        assertTrue(songs.isEmpty());
    }
}
