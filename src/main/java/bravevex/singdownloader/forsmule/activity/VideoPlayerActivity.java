/*
 * Plays one downloaded song as a video in a full-screen player with title and artist labels above
 * it. onCreate reads the song id and the old/new flag from the intent, resolves the Song from
 * either the download folder or Realm, and then calls showFullBannerFBEdit. That method counts
 * opens in shared preferences and decides whether to start playback at once or to wait for a
 * Facebook interstitial to be dismissed or to fail. Playback starts only once the VideoView
 * reports it is prepared.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.FileManager;

public class VideoPlayerActivity extends BaseActivity {
    private VideoView videoView;
    private TextView txtTitle, txtArtist;
    private ImageView imgDelete;

    /**
     * Keys shared by intentToVideoPlayer and initialIntent; renaming one side without the other
     * makes the lookup fall back to its defaults.
     */
    public static String BundlesExtrasSingId = "singId";
    public static String BundlesExtrasSingOld = "singOld";

    private int singId;
    private boolean isOld;
    /**
     * Resolved once by getSing; stays null when no song matches singId, and then no video path is
     * ever set.
     */
    private Song sing;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(options);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_videoplayer);
        // Keeps the display awake for as long as this window is in front, so it does not dim
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: initialIntent sets singId and isOld for getSing, and initialView must
        // bind the labels getSing writes to. getSing must run before showFullBannerFBEdit, which
        // reads sing to start playback.
        initialIntent();
        initialView();
        initialAdmob();
        initialFullAd();
        getSing();
        showFullBannerFBEdit();
    }


    /**
     * Counts opens under "slashVideo". A stored 0 or 1 is incremented and the video plays at once,
     * returning 1 or 2. A stored 2 loads an interstitial, resets the counter to 0 and returns 2,
     * so every third open shows an ad first.
     */
    protected int showFullBannerFBEdit() {
        SharedPreferences prefs = getSharedPreferences("shareprefer", MODE_PRIVATE);

        int i = prefs.getInt("slashVideo", 0);

        if (i < 2) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("slashVideo", ++i);
            editor.commit();
            if (sing != null) {
                setupVideoView(sing.getSongPath());
            }
        } else {
            // In this branch playback is left to the ad listener, which starts it on dismissal or
            // on error.
            loadInterstitialAd();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("slashVideo", 0);
            editor.commit();
        }
        return i;
    }

    protected void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // The ad is shown as soon as it loads. Playback is chained to the dismissed and error
        // callbacks, so the video starts whether or not the ad succeeds.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (sing != null) {
                    setupVideoView(sing.getSongPath());
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (sing != null) {
                    setupVideoView(sing.getSongPath());
                }
                showFullBannerEdit(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Sets both extras that initialIntent reads, so an activity started this way always has an
     * extras bundle.
     */
    public static void intentToVideoPlayer(Activity context, int songId, boolean isOldSong) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(BundlesExtrasSingId, songId);
        intent.putExtra(BundlesExtrasSingOld, isOldSong);
        context.startActivity(intent);
    }

    private void initialView() {
        videoView = findViewById(R.id.videoView);
        txtTitle = findViewById(R.id.txtTitle);
        txtArtist = findViewById(R.id.txtArtist);
        imgDelete = findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initialIntent() {
        // The defaults 0 and false apply only when a key is absent from the bundle.
        singId = getIntent().getExtras().getInt(BundlesExtrasSingId, 0);
        isOld = getIntent().getExtras().getBoolean(BundlesExtrasSingOld, false);
    }

    /**
     * Old songs are found by a linear scan of FileManager.getSongInFolder, stopping at the first
     * id match. Other songs are looked up in Realm by id.
     */
    private void getSing() {
        if (isOld) {
            for (Song song : FileManager.getSongInFolder()) {
                if (song.getSingId() == singId) {
                    sing = song;
                    break;
                }
            }
        } else {
            sing = RealmSongUtils.getSingById(this, singId);
        }

        if (sing != null) {
            txtTitle.setText(sing.getTitle());

            // The artist line joins the two names, for example singer "A" and other singer "B"
            // give "A + B". A null or empty other singer leaves just "A".
            String otherArtist = "";
            if (sing.getOtherSinger() != null && sing.getOtherSinger().length() > 0) {
                otherArtist = " + " + sing.getOtherSinger();
            }

            txtArtist.setText(sing.getSinger() + otherArtist);
        }
    }

    /**
     * Playback starts only in the prepared callback, because VideoView cannot start a file that is
     * not yet prepared.
     */
    private void setupVideoView(String songPath) {
        videoView.setVideoPath(songPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // The MediaController is created and anchored after start, so the playback
                // controls appear over the already running video.
                MediaController mediaController = new MediaController(VideoPlayerActivity.this);
                videoView.setMediaController(mediaController);
                mediaController.setAnchorView(videoView);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to VideoView's own handling instead of marking
                // it as consumed here.
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the third-open path creates interstitialAd, so it is null after the other opens.
        if (interstitialAd != null) interstitialAd.destroy();
    }
}
