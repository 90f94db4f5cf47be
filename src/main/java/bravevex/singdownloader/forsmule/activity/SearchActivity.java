/*
 * Search screen that sends a typed query to two tabs, recordings and users, and shows full-screen
 * ads after downloads. A non-blank query, from either the search icon or the keyboard search key,
 * is first checked with ViolateTrack; if it is allowed, it is passed to each tab fragment that
 * already exists. onCreate preloads two interstitials, one from AdMob and one from Facebook, and
 * each reloads itself after it is closed. After a successful download, showAds takes turns between
 * the two networks using a counter kept in shared preferences. If the preferred network has no ad
 * ready, it falls back once to the other.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.RecordingFragment;
import bravevex.singdownloader.forsmule.fragment.UserFragment;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.ViolateTrack;

public class SearchActivity extends BaseFetchWebActivity {

    /**
     * Kept so that refreshData can reach the tab fragments through getPage.
     */
    private FragmentPagerItemAdapter mAdapter;
    private ImageView mImgSearch;
    private EditText mEdtSearch;
    /**
     * Facebook interstitial; the AdMob one (mInterstitialAd) and its adRequest come from the base
     * class.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initialView();
        initialWebView();
        setupEditAction();
        initialTab();
        initialAdmob();
        // Both ads start loading here, so that by the first download one of them may be ready to
        // show.
        initialFullAdLocal();
        loadInterstitialAd();
        handleListener();
    }


    private void handleListener() {
        listenerDownloader = new OnDownloadListener() {
            @Override
            public void onSuccess(Song url) {
                // The ad is requested before the success dialog is shown.
                showAds();
                dialogDownloadSuccess(url);
            }

            @Override
            public void onError() {
            }
        };
    }

    private void initialView() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEdtSearch = findViewById(R.id.edtSearch);
        mImgSearch = findViewById(R.id.image_view_search);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A query that is blank after trimming is ignored, but the untrimmed text is what
                // gets sent to the tabs.
                if (mEdtSearch.getText().toString().trim().length() > 0) {
                    refreshData(mEdtSearch.getText().toString());
                }

            }
        });
    }

    private void initialTab() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this.getApplicationContext());
        creator.add("Recording", RecordingFragment.class);
        creator.add("User", UserFragment.class);

        mAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(mAdapter);
        // Give the SmartTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        viewPager.setOffscreenPageLimit(2);
        SmartTabLayout viewPagerTab = findViewById(R.id.view_pager_tab);
        viewPagerTab.setViewPager(viewPager);

    }

    /**
     * A blocked query only shows a toast and reaches neither tab. Otherwise each page is checked
     * by type and given the query. getPage returns null for a page that has not been created yet,
     * so that tab is skipped.
     */
    private void refreshData(String search) {
        if (ViolateTrack.isViolate(this, search)) {
            Toast.makeText(this, "This songs is not allowed", Toast.LENGTH_LONG).show();
            return;
        }

        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getPage(i);
                if (fragment != null && fragment instanceof RecordingFragment) {
                    ((RecordingFragment) fragment).refreshLoadData(search);
                }
                if (fragment != null && fragment instanceof UserFragment) {
                    ((UserFragment) fragment).refreshLoadData(search);
                }

            }
        }
    }

    /**
     * Matches without regard to case and by substring. For example, "pehla nasha live" contains
     * "PEHLA NASHA" once both are lowercased, so it returns true.
     */
    private boolean isViolate(String search) {
        String[] violateStrings = new String[]{"PEHLA NASHA",
                "SHEHAR KI PARIYON",
                "YAHAN KE HUM SIKANDAR",
                "GHAR AAJA PARDESI",
                "HO GAYA HAI TUJHKO TO PYAR SAJNA",
                "MEHNDI LAGA KE RAKHNA",
                "RUK JA O DIL DEEWANE",
                "TUJHE DEKHA TO",
                "ZARA SA JHOOM LOON MAIN",
                "CHAND SITARE",
                "EK PAL KA JEENA",
                "NA TUM JANO NA HUM"};
        for (String title : violateStrings) {
            if (search.toLowerCase().contains(title.toLowerCase())) return true;
        }
        return false;
    }

    private void setupEditAction() {
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any search action is consumed by returning true, even for a blank query. Other
                // IME actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().trim().length() > 0) {
                        refreshData(v.getText().toString());
                    }

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void intentToSearchActivity(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The stored value "turnad" starts at 0 when absent. On the first download it is 0, so AdMob
     * is tried first and 1 is saved. On the second download Facebook is tried first and 0 is
     * saved. The value flips even when neither ad could be shown.
     */
    public void showAds() {
        SharedPreferences preferences = getSharedPreferences("shareprefer", Context.MODE_PRIVATE);
        int turnad = preferences.getInt("turnad", 0);
        if (turnad == 0) {
            showFullAdmobAd(true);
            turnad = 1;
        } else {
            showFullFBAd(true);
            turnad = 0;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("turnad", turnad);
        // commit writes synchronously, so the next download reads the updated turn.
        editor.commit();
    }

    /**
     * The flag allows exactly one fallback. The fallback call passes false, so the two methods
     * cannot keep calling each other.
     */
    public void showFullFBAd(boolean showAdmob) {
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            interstitialAd.show();
        } else {
            // Facebook has no ready, valid ad, so AdMob is tried instead, but only when this call
            // is not itself a fallback.
            if (showAdmob)
                showFullAdmobAd(false);
        }
    }

    public void showFullAdmobAd(boolean showFB) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Same one-step fallback in the opposite direction.
            if (showFB)
                showFullFBAd(false);
        }
    }

    /**
     * Reuses the base class adRequest if it already exists; otherwise a new one is built and
     * stored in that shared field.
     */
    public void initialFullAdLocal() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A fresh request is loaded as soon as the ad is closed, so a later download has
                // an ad ready.
                adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
        if (adRequest != null) {
            mInterstitialAd.loadAd(adRequest);
        } else {
            adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Unlike in the profile screen, this ad is only preloaded here and is shown later by
     * showFullFBAd. Dismissing it reloads the same object.
     */
    protected void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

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

}
