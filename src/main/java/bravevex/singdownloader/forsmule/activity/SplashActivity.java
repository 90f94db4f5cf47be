/*
 * Splash screen that shows one full-screen ad, then opens either the introduction (first launch)
 * or the main screen, and refreshes the stored lists of blocked songs and users from Firestore.
 * onCreate only prepares both interstitials and schedules AUTO_SHOW_ADS for 4.5 seconds later.
 * That message starts the AdMob load, and the ad shows as soon as it loads. If AdMob fails to
 * load, the Facebook ad is loaded and shown instead. Closing either ad, or a Facebook error, posts
 * AUTO_START_APPLICATION, which navigates onward. All timing goes through mHandler, and onDestroy
 * clears its pending messages.
 */
package bravevex.singdownloader.forsmule.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;

public class SplashActivity extends BaseActivity {
    private final long TIMER_DELAY = 3000;
    /**
     * Message codes that mHandler switches on.
     */
    private static final int AUTO_START_APPLICATION = 100;
    private static final int AUTO_SHOW_ADS = 200;

    private InterstitialAd interstitialFacebookAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initialAdmob();
        // The Facebook ad is only created here. It is loaded later, only if AdMob fails.
        initialFBAds();
        initialFullAdmob();
        showFullAfterLaunch();
        getList();

    }

    private void initialFullAdmob() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Shown the moment it loads; the move to the next screen waits until the user
                // closes it.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Fallback: a failed AdMob load hands over to Facebook, whose listener then shows
                // the ad or navigates.
                interstitialFacebookAd.loadAd();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mHandler.sendEmptyMessage(
                        AUTO_START_APPLICATION);
            }
        });
    }


    /**
     * Resets the stored "splash" value to 0 and schedules the ad load 4500 ms later. The returned
     * 2 is the same on every call, and onCreate ignores it.
     */
    protected int showFullAfterLaunch() {
        SharedPreferences preferences = getSharedPreferences("shareprefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("splash", 0);
        editor.commit();
        mHandler.sendEmptyMessageDelayed(AUTO_SHOW_ADS, 4500);
        return 2;

    }

    protected void initialFBAds() {
        interstitialFacebookAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        interstitialFacebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the Facebook ad and failing to get one both lead to the next screen,
                // so an error does not leave the user on the splash.
                mHandler.sendEmptyMessage(AUTO_START_APPLICATION);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                mHandler.sendEmptyMessage(AUTO_START_APPLICATION);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An ad that has been invalidated is not shown.
                if (!interstitialFacebookAd.isAdInvalidated())
                    interstitialFacebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Once a non-empty song list is stored, the counter goes up and the fetch is skipped while it
     * is below 3. Starting from 0, launches 1 to 3 skip and leave the counter at 1, 2, then 3.
     * Launch 4 sees 3, resets it to 0, and fetches. With no stored list, the fetch runs on every
     * launch.
     */
    private void getList() {
        // Refresh the stored violation lists only every few launches once they exist
        String savedSongKeys = SharePreferenceUtils.getStringSharedPreference(this, "SONGVKEYS");
        if (savedSongKeys != null && savedSongKeys.length() > 0) {
            int violateCount = SharePreferenceUtils.getIntSharedPreference(this, "VIOLATECOUNT");
            if (violateCount < 3) {
                violateCount++;
                SharePreferenceUtils.saveIntSharedPreference(this, "VIOLATECOUNT", violateCount);
                return;
            }
            SharePreferenceUtils.saveIntSharedPreference(this, "VIOLATECOUNT", 0);
        }
        // An IllegalStateException from the Firestore calls is swallowed, so the previously stored
        // lists stay as they were.
        try {
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            firebaseFirestore.collection("ViolateSongs")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // Each document's "name" field is collected into a JSON array with
                            // Gson and saved under SONGVKEYS. A failed query leaves the old value
                            // in place.
                            if (task != null && task.isSuccessful()) {
                                List<String> vSongs = new ArrayList<>();
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                    vSongs.add(documentSnapshot.getData().get("name").toString());
                                }
                                Gson gson = new Gson();

                                String jsonVSongs = gson.toJson(vSongs);
                                Log.e("gSon", jsonVSongs);
                                SharePreferenceUtils.saveSharedPreference(SplashActivity.this, "SONGVKEYS", jsonVSongs);
                            }
                        }
                    });

            // Users are fetched by a separate query and saved under USERVKEYS. The two results can
            // arrive in either order, and only the song list controls the skip counter.
            firebaseFirestore.collection("ViolateUsers")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task != null && task.isSuccessful()) {
                                List<String> vUsers = new ArrayList<>();
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                    vUsers.add(documentSnapshot.getData().get("name").toString());
                                }
                                Gson gson = new Gson();

                                String jsonVUsers = gson.toJson(vUsers);
                                SharePreferenceUtils.saveSharedPreference(SplashActivity.this, "USERVKEYS", jsonVUsers);
                            }
                        }
                    });
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The flag is saved before the introduction opens, so later launches go straight to the main
     * screen.
     */
    private void intentToNextScreen() {
        // Show the introduction on first launch only
        if (!SharePreferenceUtils.getBooleanSharedPreference(this, "isFirst")) {
            SharePreferenceUtils.saveBooleanSharedPreference(this, "isFirst", true);
            IntroductionActivity.intentToIntroduction(this, true);
        } else {
            MainActivity.intentToMainActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early drops its pending timers, so no ad loads and no screen opens.
        mHandler.removeCallbacksAndMessages(null);
        if (interstitialFacebookAd != null) {
            interstitialFacebookAd.destroy();
        }
    }

    /**
     * Created as a field with the no-argument constructor, so it uses the looper of the thread
     * that builds the activity, which is the main thread. Delayed messages therefore run on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_START_APPLICATION:
                    // Navigation happens only when the app's package name equals this exact
                    // string; otherwise the splash stays open.
                    if (getPackageName().equals("bravevex.singdownloader.forsmule")) {
                        intentToNextScreen();
                    }
                    break;
                case AUTO_SHOW_ADS:
                    if (mInterstitialAd != null) {
                        // Uses the adRequest inherited from the base class. Showing the ad is left
                        // to the onAdLoaded callback set in initialFullAdmob.
                        mInterstitialAd.loadAd(adRequest);
                    }
                    break;
                default:
                    break;

            }
        }
    };
}
