/*
 * Shows the player screen for one downloaded song and keeps it in step with
 * MyOldMediaPlayerService through local broadcasts. The song is picked by singId, its position in
 * the list from FileManager.getSongInFolder(). Button presses are sent to the service or to
 * inherited player methods, and shuffle and repeat choices are kept in SharedPreferences. The
 * broadcast receivers are registered only between onResume and onPause, so the screen is updated
 * only while it is visible. A native ad can replace the spinning disc image once it loads.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.MyOldMediaPlayerService;

public class PlayerOldActivity extends BaseOldPlayerActivity implements View.OnClickListener {
    private ImageView imageView;
    private ImageView btnMode, btnRepeat;
    private ImageView imgCircle, imgDelete;
    private ImageView btnVideo;
    private TextView txtTitle, txtArtist;
    /**
     * The song currently shown; getSing() reloads it whenever singId changes.
     */
    private Song sing;
    /**
     * Position of the song in FileManager.getSongInFolder(), not a stable song key; 0 when the
     * launching intent has no extras.
     */
    private int singId;
    private List<Song> lstSing;
    private Target target;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made to draw under a transparent status bar on Lollipop and later; older
        // versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_player);
        // initialView() must run before getSing(), because getSing() writes to these views;
        // initialIntent() must run before getSing() so that singId is set.
        initialView();
        initialIntent();
        getSing();
        initialAdmob();
        initialFullAd();
        showFullBannerEdit1(true);
        loadNativeAd();
    }


    /**
     * The singId passed here is used as a list position by getSing(), so it must be a valid index
     * into FileManager.getSongInFolder().
     */
    public static void intentToPlayerActivity(Activity activity, int singId) {
        Intent intent = new Intent(activity, PlayerOldActivity.class);
        intent.putExtra("singId", singId);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregistration in onPause, so the receivers never stay
        // registered after the screen leaves the foreground.
        check(singId);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSeekBarReceiver, new IntentFilter("my-seekbar"));
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSeekBarReceiver);
        super.onPause();
    }

    private void initialView() {
        imageView = findViewById(R.id.imgImage);
        btnPlay = findViewById(R.id.btnPlay);
        btnFF = findViewById(R.id.btnNext);
        btnRew = findViewById(R.id.btnPrevious);
        imgCircle = findViewById(R.id.imgCircle);
        txtTitle = findViewById(R.id.txtTitle);
        txtArtist = findViewById(R.id.txtArtis);
        txtTime = findViewById(R.id.txtTime);
        txtDuration = findViewById(R.id.txtDuration);
        btnVideo = findViewById(R.id.btnVideo);
        imgDelete = findViewById(R.id.imgDelete);
        seek_bar = findViewById(R.id.seekBar);
        btnMode = findViewById(R.id.btnMode);
        btnRepeat = findViewById(R.id.btnRepeat);

        btnPlay.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        btnFF.setOnClickListener(this);
        btnRew.setOnClickListener(this);
        btnMode.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent to the service, so setting the progress from
                // code does not send a seek back to the service.
                if (fromUser) {
                    Intent intent = new Intent(getApplicationContext(), MyOldMediaPlayerService.class);
                    intent.putExtra(MyOldMediaPlayerService.SEEK_TO, true);
                    intent.putExtra("progress", progress);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SharedPreferences preferences = getSharedPreferences("Mode", MODE_PRIVATE);
        boolean isShuffle = preferences.getBoolean("isShuffle", false);
        // The shuffle button is tinted white when shuffle is off and in the highlight color when
        // it is on; onClick uses the same two colors.
        if (!isShuffle) {
            btnMode.setColorFilter(Color.parseColor("#ffffff"));
        } else {
            btnMode.setColorFilter(Color.parseColor("#369669"));
        }
        setupRepeatButton();
    }

    /**
     * Maps the stored repeat mode to its icon: 0 is ic_repeat, 1 is ic_repeat_choose, 2 is
     * ic_repeat_one; any other value leaves the layout's icon.
     */
    private void setupRepeatButton() {
        SharedPreferences preferences = getSharedPreferences("RepeatMode", MODE_PRIVATE);
        int mode = preferences.getInt("repeatMode", 0);
        if (mode == 0) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat);
        } else if (mode == 1) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_choose);
        } else if (mode == 2) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_one);
        }
    }

    private void initialIntent() {
        try {
            // getExtras() returns null when the intent has no extras, and the catch then falls
            // back to position 0; a missing key also gives 0 through getInt.
            singId = getIntent().getExtras().getInt("singId");
        } catch (Exception e) {
            singId = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkStop();
        if (nativeAd != null) nativeAd.destroy();
    }

    /**
     * Also called from mMessageReceiver when the service reports another song, so the title,
     * artist, video button, disc animation and artwork are all reset here.
     */
    private void getSing() {
        // get(singId) throws for a position outside the folder list; the null check only covers a
        // null entry.
        sing = FileManager.getSongInFolder().get(singId);
        if (sing != null) {
            lstSing = FileManager.getSongInFolder();
            txtTitle.setText(sing.getTitle());
            String otherSinger = "";
            // The second singer is appended only when present, for example "A" and "B" give "A +
            // B", while "A" alone gives "A".
            if (sing.getOtherSinger() != null && sing.getOtherSinger().length() > 0) {
                otherSinger = " + " + sing.getOtherSinger();
            }
            txtArtist.setText(sing.getSinger() + otherSinger);

            if (!sing.isVideo()) {
                btnVideo.setVisibility(View.GONE);
            } else {
                btnVideo.setVisibility(View.VISIBLE);
            }
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            // One full turn every 12000 ms, repeated forever, around the view's center.
            rotate.setDuration(12000);
            imgCircle.setAnimation(rotate);
            imgCircle.startAnimation(rotate);

            // The thumbnail is taken from the song file itself; for a file with no video frame
            // this gives null and the disc icon is shown, while the blurred background keeps
            // whatever it showed before.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(sing.getSongPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                Bitmap bitmapFinal = fastblur(bitmap, 1, 60);
                imageView.setImageBitmap(bitmapFinal);
                Bitmap circleBitmap = getCroppedBitmap(bitmap);
                imgCircle.setImageBitmap(circleBitmap);
            } else {
                imgCircle.setImageResource(R.mipmap.ic_cd);
            }
        }
    }


    // Create broadcast
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local singId hides the field, so the field is written through
            // PlayerOldActivity.this.
            int singId = intent.getIntExtra("singId", 0);
            isPlayed = intent.getBooleanExtra("isPlay", false);
            // Duration is in milliseconds and also becomes the seek bar maximum, so seek bar
            // progress is in milliseconds too.
            duration = intent.getIntExtra("duration", 0);
            seek_bar.setMax(duration);
            if (duration == 0) {
                txtDuration.setText("--:--");
                txtTime.setText("00:00");
            } else {
                // Minutes and leftover seconds, for example 185000 ms gives 3 minutes and 185 -
                // 180 = 5 seconds, shown as "03:05".
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                txtDuration.setText(hms);
            }
            if (isPlayed) {
                btnPlay.setImageResource(R.mipmap.ic_pause);
            } else {
                btnPlay.setImageResource(R.mipmap.ic_play);
            }
            // A value of -1 never changes the shown song, and an unchanged value avoids reloading
            // the same song.
            if (singId != PlayerOldActivity.this.singId && singId != -1) {
                PlayerOldActivity.this.singId = singId;
                getSing();
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDelete:
                finish();
                break;
            case R.id.btnRepeat:
                repeatMode();
                break;
            case R.id.btnVideo:
                // stop() runs before the video screen opens, and the video screen gets the same
                // list position.
                stop();
                VideoPlayerActivity.intentToVideoPlayer(this, singId, true);
                break;
            case R.id.btnPlay:
                playOrPause(sing.getSongPath(), singId);
                break;
            case R.id.btnMode:
                SharedPreferences preferences = getSharedPreferences("Mode", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The old value is read first and its opposite is stored, so the tint follows the
                // new state: a stored false becomes true and takes the highlight color.
                boolean isShuffle = preferences.getBoolean("isShuffle", false);
                editor.putBoolean("isShuffle", !isShuffle);
                // commit() writes at once, so a read of "isShuffle" made right after this sees the
                // new value.
                editor.commit();
                if (isShuffle) {
                    btnMode.setColorFilter(Color.parseColor("#ffffff"));
                } else
                    btnMode.setColorFilter(Color.parseColor("#369669"));
                break;
            case R.id.btnNext:
                next();
                break;
            case R.id.btnPrevious:
                back();
                break;
        }
    }

    /**
     * Moves through the repeat modes 0 to 1 to 2 and back to 0, changing the icon and saving the
     * new mode each time; an unknown stored value is left as it is.
     */
    private void repeatMode() {
        SharedPreferences preferences = getSharedPreferences("RepeatMode", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int mode = preferences.getInt("repeatMode", 0);
        if (mode == 0) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_choose);
            editor.putInt("repeatMode", 1);
            editor.commit();
        } else if (mode == 1) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_one);
            editor.putInt("repeatMode", 2);
            editor.commit();
        } else if (mode == 2) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat);
            editor.putInt("repeatMode", 0);
            editor.commit();
        }
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");

        // The ad and the disc image share one spot: on failure the disc stays visible and
        // spinning, and on success it is hidden.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                imgCircle.setVisibility(View.VISIBLE);

                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(12000);
                imgCircle.setAnimation(rotate);
                imgCircle.startAnimation(rotate);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a loaded callback for any ad other than the current nativeAd, such as
                // one that arrives after the field is replaced or cleared.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                imgCircle.setVisibility(View.GONE);
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        nativeAd.loadAd();
    }

    private void inflateAd(NativeAd nativeAd) {

        // Clears any earlier registration for this ad before its views are registered again at the
        // end of this method.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.custom_native_ad, nativeAdContainer, false);
        // Each call appends a new ad view to the container, and the AdChoices view is inserted at
        // position 0 of its own container.
        nativeAdContainer.addView(adView);

        // Add the AdChoicesView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
}
