/*
 * Runs both web download screens and the video screen, taking the page script's place by calling
 * the "VideoDownloader" interface through reflection. openPage checks the loaded URL, fires
 * onPageStarted, and sends the page HTML followed by a playing audio source. The screen then
 * fetches the recording's details and shows them in a dialog; once that is confirmed, it downloads
 * the file and stores a Song. Both web screens run the same two scenarios, so each helper takes
 * the activity class.
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;

/**
 * The web download screens and the video screen. The test plays the WebView's part: the page
 * starts loading and its script reports the page and its media through "VideoDownloader".
 */
public class WebActivityTest extends AppTestSupport {
    /**
     * The site serves the recording with key 1001 as Morning Song by anna.
     */
    private static final String PAGE = "https://www.smule.com/recording/morning-song/1001";

    /** Opens the page and plays its script's part: the HTML, then a playing audio source. */
    private Activity openPage(Class<? extends Activity> screen, String page) throws Exception {
        Activity web = launch(screen, new Intent(app, screen).putExtra("url", page));
        WebView view = web.findViewById(R.id.webView_load);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
        // The interface object's class isn't known to the test at compile time, so its methods are
        // looked up by name and invoked reflectively.
        Object script = shadowOf(view).getJavascriptInterface("VideoDownloader");
        script.getClass().getMethod("showHTML", String.class).invoke(script, "<head><title>Morning Song</title></head>");
        reportAudio(web, true);
        return web;
    }

    private void reportAudio(Activity web, boolean playing) throws Exception {
        Object script = shadowOf((WebView) web.findViewById(R.id.webView_load)).getJavascriptInterface("VideoDownloader");
        // The audio source points at the media file under siteBase, and the boolean tells the
        // screen whether that media is playing.
        script.getClass().getMethod("downloadAudio", String.class, boolean.class).invoke(script, siteBase + "media/song.m4a", playing);
        idle();
    }

    private void downloadFromPage(Class<? extends Activity> screen) throws Exception {
        startSite();
        Activity web = openPage(screen, PAGE);

        // The details are fetched asynchronously, so the test polls until an AlertDialog is the
        // latest dialog.
        waitUntil("the recording's details show", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog details = latestDialog();
        assertEquals("Morning Song", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("anna", ((TextView) details.findViewById(R.id.txtSinger)).getText().toString());
        clickButton(details, AlertDialog.BUTTON_POSITIVE);

        waitUntil("the song is stored", () -> RealmSongUtils.getSongs(app).size() == 1);
        Song song = RealmSongUtils.getSongs(app).get(0);
        assertEquals("Morning Song", song.getTitle());
        assertEquals("anna", song.getSinger());
        // Matching the stored file's length to the served file checks that the whole file was
        // copied.
        assertEquals(new File("stubs/site/media/song.m4a").length(), new File(song.getSongPath()).length());
        assertEquals(app.getString(R.string.msg_copyGallery), latestToast());

        int shown = ShadowDialog.getShownDialogs().size();
        // A report of paused audio must not start another fetch, so the number of shown dialogs
        // stays the same.
        reportAudio(web, false);
        assertEquals("a pause starts no new fetch", shown, ShadowDialog.getShownDialogs().size());
    }

    /** A recording whose owner is missing can't be shown; the screen says so and the button still works. */
    private void recordingWithoutOwner(Class<? extends Activity> screen) throws Exception {
        // Writes a site data set whose only performance has no matching user in an empty user
        // list, then serves it instead of the default data.
        File data = new File(app.getCacheDir(), "site");
        data.mkdirs();
        Files.write(new File(data, "users.json").toPath(), "[]".getBytes());
        Files.write(new File(data, "performances.json").toPath(), ("[{\"key\": \"9\", \"title\": \"Lost Song\", \"web_url\": \"/recording/lost-song/9\","
                + " \"cover_url\": \"{base}/cover.png\", \"type\": \"audio\", \"seed\": false, \"other_performers\": []}]").getBytes());
        startSite(data);
        Activity web = openPage(screen, "https://www.smule.com/recording/lost-song/9");
        waitUntil("the failure shows", () -> app.getString(R.string.msg_canNotFetched).equals(latestToast()));
        int shown = ShadowDialog.getShownDialogs().size();
        // After the failure, the download button still starts a fresh fetch, which shows exactly
        // one more dialog.
        web.findViewById(R.id.image_view_download).performClick();
        assertEquals("the button fetches again", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void webScreenFetchesTheReportedRecordingAndDownloadsIt() throws Exception {
        downloadFromPage(WebActivity.class);
    }

    @Test
    public void secondWebScreenDownloadsThroughTheDownloaderLibrary() throws Exception {
        downloadFromPage(WebActivity1.class);
    }

    @Test
    public void aRecordingThatCannotBeShownLeavesTheDownloadButtonWorking() throws Exception {
        recordingWithoutOwner(WebActivity.class);
    }

    @Test
    public void onTheSecondWebScreenTooARecordingThatCannotBeShownLeavesTheButtonWorking() throws Exception {
        recordingWithoutOwner(WebActivity1.class);
    }

    @Test
    public void everyThirdVideoOpenWaitsForAnInterstitialAndPlaysWhenItFails() throws Exception {
        Song song = storeSong("Clip", true);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("singId", song.getSingId());
        // Each open stores open % 3 in "slashVideo": 1, 2, then 0 on the third. On that open the
        // screen waits for an interstitial, and when the ad fails the video still plays from the
        // song's path.
        for (int open = 1; open <= 3; open++) {
            VideoPlayerActivity video = launch(VideoPlayerActivity.class, intent);
            assertEquals(open % 3, app.getSharedPreferences("shareprefer", 0).getInt("slashVideo", -1));
            assertEquals(song.getSongPath(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());
            assertEquals("Clip", PlayerActivityTest.text(video, R.id.txtTitle));
        }
    }
}
