/*
 * Covers PlayerActivity working with MyMediaPlayerService: play and pause, skipping tracks, the
 * shuffle and repeat preferences, and the hand-off to the video screen. Every action that goes
 * through the service is followed by runServices, so the service can act and report back before
 * the view is checked. Two stored songs form the queue, and only the second is stored with the
 * true flag. The video button is expected to be hidden for the first and shown for the second.
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.MyMediaPlayerService;

public class PlayerActivityTest extends AppTestSupport {

    /**
     * Compares the resource id the drawable was created from, which is how these tests tell play
     * from pause and one repeat icon from another; PlayerOldActivityTest and WebActivityTest reuse
     * these helpers.
     */
    static int imageOf(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerPlaysPausesSkipsFollowsTheServiceAndCyclesItsModes() throws Exception {
        Song first = storeSong("First", false);
        Song second = storeSong("Second", true);
        PlayerActivity player = launch(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("singId", first.getSingId()));
        runServices();
        assertEquals("First", text(player, R.id.txtTitle));
        assertEquals("anna", text(player, R.id.txtArtis));
        assertEquals(View.GONE, player.findViewById(R.id.btnVideo).getVisibility());

        player.findViewById(R.id.btnPlay).performClick();
        runServices();
        assertEquals(R.mipmap.ic_pause, imageOf(player.findViewById(R.id.btnPlay)));
        // The seek bar's maximum is DURATION itself, and the duration label shows that same length
        // as minutes and seconds.
        assertEquals(DURATION, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        assertEquals("03:20", text(player, R.id.txtDuration));
        // After three seconds of simulated time the elapsed label reads 00:03, so the label
        // follows the playback position.
        idleFor(3000);
        assertEquals("00:03", text(player, R.id.txtTime));

        player.findViewById(R.id.btnPlay).performClick();
        runServices();
        assertEquals(R.mipmap.ic_play, imageOf(player.findViewById(R.id.btnPlay)));

        // Skipping ahead starts the next song playing even though playback was paused, so the
        // button shows pause again.
        player.findViewById(R.id.btnNext).performClick();
        runServices();
        assertEquals("Second", text(player, R.id.txtTitle));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnVideo).getVisibility());
        assertEquals(R.mipmap.ic_pause, imageOf(player.findViewById(R.id.btnPlay)));
        player.findViewById(R.id.btnPrevious).performClick();
        runServices();
        assertEquals("First", text(player, R.id.txtTitle));

        // The mode button toggles isShuffle in the "Mode" preferences: the first click stores
        // true, the second false.
        player.findViewById(R.id.btnMode).performClick();
        assertTrue(app.getSharedPreferences("Mode", 0).getBoolean("isShuffle", false));
        player.findViewById(R.id.btnMode).performClick();
        assertFalse(app.getSharedPreferences("Mode", 0).getBoolean("isShuffle", true));
        // Each repeat click stores (i + 1) % 3. The three clicks store 1, 2 and then 0, and show
        // the matching icon from this array.
        int[] icons = {R.mipmap.ic_repeat_choose, R.mipmap.ic_repeat_one, R.mipmap.ic_repeat};
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.btnRepeat).performClick();
            assertEquals((i + 1) % 3, app.getSharedPreferences("RepeatMode", 0).getInt("repeatMode", -1));
            assertEquals(icons[i], imageOf(player.findViewById(R.id.btnRepeat)));
        }

        player.findViewById(R.id.btnNext).performClick();
        runServices();
        // Opening the video first stops the audio service, then starts VideoPlayerActivity with
        // the song's id and singOld false.
        player.findViewById(R.id.btnVideo).performClick();
        assertEquals(MyMediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent video = nextScreen(player);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(second.getSingId(), video.getIntExtra("singId", -1));
        assertFalse(video.getBooleanExtra("singOld", true));
    }
}
