/*
 * Shows the now-playing screen for one stored song and relays user actions to a media player
 * service. The song id arrives as an intent extra and is looked up through RealmSongUtils. The
 * song fills the title, the artist, a blurred background and a round cover that spins without end.
 * The play, next and previous buttons call methods inherited from BasePlayerActivity, while seek
 * bar drags go straight to MyMediaPlayerService. Shuffle and repeat choices are kept in the "Mode"
 * and "RepeatMode" shared preferences, and while the screen is in the foreground, "my-event"
 * broadcasts refresh the duration, the play/pause icon and, when the song changes, the whole
 * display.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.CropCircleTransformation;
import bravevex.singdownloader.forsmule.utils.MyMediaPlayerService;

public class PlayerActivity extends BasePlayerActivity implements View.OnClickListener {


    private TextView txtTitle;
    private TextView txtArtist;
    private ImageView btnVideo;
    private ImageView imgDelete;
    private ImageView imgCircle;
    private ImageView btnMode;
    private ImageView btnRepeat;
    private ImageView imageView;

    private Target target;
    private NativeAd nativeAd;

    /**
     * The song currently shown; it stays null if the lookup in getSing finds nothing, and the play
     * button then does nothing.
     */
    private Song sing;
    private List<Song> lstSing;
    private int singId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The layout must be set before initialView looks up its views, and initialIntent must run
        // before getSing, which reads singId and writes into those views.
        setContentView(R.layout.activity_player);

        initialView();

        initialIntent();

        getSing();

        initialAdmob();

        initialFullAd();

        showFullBannerEdit1(true);

        loadNativeAd();
    }

    /**
     * Puts the id under the "singId" key that initialIntent reads back.
     */
    public static void intentToPlayerActivity(Activity activity, int id) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("singId", id);
        activity.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are registered here and unregistered in onPause, so display updates arrive
        // only while this screen is in the foreground.
        check(singId);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSeekBarReceiver, new IntentFilter("my-seekbar"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSeekBarReceiver);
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

        // The seek bar's maximum is set to the track duration in the broadcast receiver below, so
        // progress is a position in milliseconds.
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user are sent to the service; changes the code makes to the
                // bar report fromUser as false and are not echoed back.
                if (fromUser) {
                    Intent broadcastIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
                    broadcastIntent.putExtra(MyMediaPlayerService.SEEK_TO, true);
                    broadcastIntent.putExtra("progress", progress);
                    startService(broadcastIntent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Reads the stored shuffle flag so the button tint matches it on open: the highlight
        // colour when shuffle is on, white when it is off or was never set.
        SharedPreferences modeNumber = getSharedPreferences("Mode", MODE_PRIVATE);
        boolean isShuffle = modeNumber.getBoolean("isShuffle", false);

        if (isShuffle) {
            btnMode.setColorFilter(Color.parseColor("#369669"));
        }else {
            btnMode.setColorFilter(Color.parseColor("#ffffff"));
        }

        setupRepeatButton();
    }

    private void setupRepeatButton() {
        SharedPreferences shrdRepeatMode = getSharedPreferences("RepeatMode", MODE_PRIVATE);
        // Mode 0 is the default when nothing has been stored; any value other than 0, 1 or 2
        // leaves the icon from the layout.
        int repeatMode = shrdRepeatMode.getInt("repeatMode",0);

        if (repeatMode == 0) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat);
        }else if (repeatMode == 1) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_choose);
        }else if (repeatMode == 2) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_one);
        }
    }

    private void initialIntent() {
        // Requires the launching intent to carry extras, as intentToPlayerActivity provides;
        // getInt yields 0 if the "singId" key itself is absent.
        singId = getIntent().getExtras().getInt("singId");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkStop();
    }

    private void getSing() {
        // Also called again by the broadcast receiver when a different song starts, so every view
        // it sets is overwritten on each call; if no song is found, the views keep their previous
        // content.
        sing = RealmSongUtils.getSingById(this, singId);

        if (sing != null) {
            lstSing = RealmSongUtils.getSongs(this);

            txtTitle.setText(sing.getTitle());
            // Appends the second singer only when non-empty, so singer "A" with other singer "B"
            // shows "A + B" and with none shows just "A".
            String otherSinger = sing.getOtherSinger() != null && sing.getOtherSinger().length() > 0 ? " + " + sing.getOtherSinger() : "";
            txtArtist.setText(sing.getSinger() + otherSinger );

            if (!sing.isVideo()) {
                btnVideo.setVisibility(View.GONE);
            }else {
                btnVideo.setVisibility(View.VISIBLE);
            }

            // The Target is kept in a field because Picasso holds targets only weakly, and a local
            // one could be collected before the bitmap arrives.
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The blurred copy becomes the background; on a failed load the callback below
                    // does nothing, so the background keeps whatever it showed before.
                    Bitmap bmp = fastblur(bitmap, 1.0f, 60);
                    imageView.setImageBitmap(bmp);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The same thumbnail is loaded twice, once for the blurred background and once cropped
            // to a circle for the cover; without a thumbnail only the cover falls back to the disc
            // icon.
            if (sing.getThumbnailPath() != null){
                Picasso.get().load(sing.getThumbnailPath()).into(target);
                Picasso.get().load(sing.getThumbnailPath()).transform(new CropCircleTransformation()).into(imgCircle);
            }else {
                imgCircle.setImageResource(R.mipmap.ic_cd);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                if (sing != null) {
                    // The song path and id are both handed over, so the inherited logic can tell
                    // which track the request is for.
                    playOrPause(sing.getSongPath(), singId);
                }
                break;
            case R.id.btnNext:
                next();
                break;
            case R.id.btnPrevious:
                back();
                break;
            case R.id.imgDelete:
                finish();
                break;
            case R.id.btnVideo:
                // Playback here is stopped before the video screen opens for the same song id.
                stop();
                VideoPlayerActivity.intentToVideoPlayer(this, singId, false);
                break;
            case R.id.btnMode:
                SharedPreferences shrdPref = getSharedPreferences("Mode", MODE_PRIVATE);
                SharedPreferences.Editor editor = shrdPref.edit();
                // The old value is read first and its negation committed synchronously. The tint
                // then follows the old value: if shuffle was on, it is now off and the button
                // turns white.
                boolean isShuffle = shrdPref.getBoolean("isShuffle",false);
                editor.putBoolean("isShuffle",!isShuffle);
                editor.commit();

                if (isShuffle) {
                    btnMode.setColorFilter(Color.parseColor("#ffffff"));
                }else {
                    btnMode.setColorFilter(Color.parseColor("#369669"));
                }
                break;
            case R.id.btnRepeat:
                repeatMode();
                break;
        }
    }

    /**
     * Cycles the stored repeat mode 0 to 1 to 2 and back to 0, changing the icon and committing
     * the new value in each step. A stored value outside 0 to 2 matches no branch, so nothing
     * changes.
     */
    private void repeatMode() {
        SharedPreferences shrdRepeatMode = getSharedPreferences("RepeatMode", MODE_PRIVATE);
        SharedPreferences.Editor editor = shrdRepeatMode.edit();
        int repeatMode = shrdRepeatMode.getInt("repeatMode",0);
        // repeat all
        if (repeatMode == 0) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_choose);
            editor.putInt("repeatMode",1);
            editor.commit();
            // repeat one
        }else if (repeatMode == 1) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat_one);
            editor.putInt("repeatMode",2);
            editor.commit();
            // no repeat
        }else if (repeatMode == 2) {
            btnRepeat.setImageResource(R.mipmap.ic_repeat);
            editor.putInt("repeatMode",0);
            editor.commit();
        }
    }


    private void loadNativeAd() {
        // Makes the cover visible and spins it about its own centre, one full turn every 12000 ms,
        // repeating without end. The linear interpolator keeps the speed constant, so the spin has
        // no pause at the end of each turn.
        imgCircle.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setDuration(12000);
        imgCircle.setAnimation(rotate);
        imgCircle.startAnimation(rotate);
    }

    private void inflateAd(NativeAd nativeAd) {

        // Detaches the ad from any views it was registered with before, so the registration at the
        // end of this method is the only one.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.custom_native_ad, nativeAdContainer, false);
        // The inflated view is attached with attachToRoot false and then added explicitly, so the
        // container's layout parameters apply without adding it twice.
        nativeAdContainer.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices icon before any other children of its container.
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

        // Finally register the native ad view with the native ad instance
        nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon,clickableViews);
    }


    /**
     * Handles "my-event" broadcasts. The play state and duration are stored in inherited fields,
     * which later play/pause decisions can read.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("singId",0);
            isPlayed = intent.getBooleanExtra("isPlay",false);
            // A missing duration extra reads as 0, which shows "--:--" and resets the elapsed time
            // to "00:00".
            duration = intent.getIntExtra("duration",0);

            seek_bar.setMax(duration);

            if (duration == 0) {
                txtDuration.setText("--:--");
                txtTime.setText("00:00");
            }else {
                // The duration is in milliseconds. For 185000, toMinutes gives 3, toSeconds gives
                // 185, and 185 - 180 leaves 5, so the text is "03:05"; at 100 minutes or more the
                // minutes field widens past two digits.
                String durationTime = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                );
                txtDuration.setText(durationTime);
            }


            if (isPlayed) {
                btnPlay.setImageResource(R.mipmap.ic_pause);
            }else {
                btnPlay.setImageResource(R.mipmap.ic_play);
            }

            // An id of -1 never triggers a reload. Any other id that differs from the one shown
            // replaces singId and reloads title, artist and images through getSing.
            if (id != singId && id != -1) {
                singId = id;
                getSing();
            }

        }
    };


}
