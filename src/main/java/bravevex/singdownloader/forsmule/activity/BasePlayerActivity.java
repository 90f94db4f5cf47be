package bravevex.singdownloader.forsmule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import bravevex.singdownloader.forsmule.utils.MyMediaPlayerService;

/**
 * The player screen's controls and their commands to the player service, as the service's boolean
 * extras. The service's "my-seekbar" position reaches the seek bar through mSeekBarReceiver.
 */
public class BasePlayerActivity extends BaseActivity {
    protected ImageView btnPlay, btnFF, btnRew;
    protected TextView txtTime, txtDuration;
    protected SeekBar seek_bar;
    protected boolean isPlayed = false;
    protected int duration = 0;

    /**
     * The service that plays this screen's songs.
     */
    protected Class<?> getPlayerService() {
        return MyMediaPlayerService.class;
    }

    private void sendCommand(String command, int singId) {
        Intent intent = new Intent(getApplicationContext(), getPlayerService());
        intent.putExtra(command, true);
        intent.putExtra("singId", singId);
        startService(intent);
    }

    /**
     * Asks the service for its state, switching to singId if another song is playing.
     */
    protected void check(int singId) {
        sendCommand(MyMediaPlayerService.CHECK_PLAY, singId);
    }

    /**
     * Releases a paused player when the screen closes.
     */
    protected void checkStop() {
        sendCommand(MyMediaPlayerService.CHECK_STOP, -1);
    }

    /**
     * Plays singId, or pauses if a song is playing.
     */
    protected void playOrPause(String path, int singId) {
        sendCommand(MyMediaPlayerService.START_PLAY, singId);
    }

    protected void next() {
        sendCommand(MyMediaPlayerService.NEXT, -1);
    }

    protected void back() {
        sendCommand(MyMediaPlayerService.PREVIOUS, -1);
    }

    protected void stop() {
        stopService(new Intent(getApplicationContext(), getPlayerService()));
    }

    protected BroadcastReceiver mSeekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            seek_bar.setProgress(position);
            txtTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position),
                    TimeUnit.MILLISECONDS.toSeconds(position) % 60));
        }
    };

    /**
     * A blurred copy of the picture, shrunk by scale first: each pixel becomes the average of the
     * square of side 2 * radius + 1 around it, made as a horizontal and then a vertical running sum.
     */
    protected Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(pixels, width, height, radius, 1, width);
        pixels = boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each of `lines` lines of `length` pixels over a window of radius pixels either side;
     * step is the distance between neighbours in a line and lineStep between lines.
     */
    private static int[] boxBlur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i < length + radius; i++) {
                int enter = i + radius;
                if (enter < length) {
                    int pixel = in[start + enter * step];
                    a += pixel >>> 24; r += (pixel >> 16) & 0xff; g += (pixel >> 8) & 0xff; b += pixel & 0xff;
                    count++;
                }
                int leave = i - radius - 1;
                if (leave >= 0 && leave < length) {
                    int pixel = in[start + leave * step];
                    a -= pixel >>> 24; r -= (pixel >> 16) & 0xff; g -= (pixel >> 8) & 0xff; b -= pixel & 0xff;
                    count--;
                }
                if (i >= 0 && i < length) {
                    out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                }
            }
        }
        return out;
    }
}
