/*
 * Shows one user's profile, titled with the name passed in the launching intent, as two swipeable
 * tabs (recordings and favorites) that both receive that name as an argument. onCreate reads the
 * intent first because the toolbar title and the tab arguments both read the name field. The
 * download listener inherited from BaseFetchWebActivity is replaced here. On each successful
 * download it shows the success dialog, then builds and loads a new interstitial ad that displays
 * itself as soon as it finishes loading.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.MyFavoriteFragment;
import bravevex.singdownloader.forsmule.fragment.MyRecordingFragment;
import bravevex.singdownloader.forsmule.model.Song;

public class ProfileActivity extends BaseFetchWebActivity{

    /**
     * Filled from the "name" extra; used as the toolbar title and as the argument for both tabs.
     */
    private String name;
    private FragmentPagerItemAdapter mAdapter;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must come before initialView and initialTab, which read name; run later, they would see
        // null.
        initialIntent();
        initialView();
        initialWebView();
        initialTab();
        initialAdmob();
        initialFullAd();
        handleListener();
    }

    private void handleListener() {
        // onError is left empty, so a failed download gets no feedback from this screen.
        listenerDownloader = new OnDownloadListener() {
            @Override
            public void onSuccess(Song song) {
                dialogDownloadSuccess(song);
                loadInterstitialAd();
            }

            @Override
            public void onError() {
            }
        };
    }

    /**
     * Each call creates a new ad object and overwrites the field. Nothing is preloaded: the ad
     * appears only once this load finishes, through onAdLoaded.
     */
    protected void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                showFullBannerEdit(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown from the load callback, so the ad pops up as soon as it arrives after a
                // download.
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

    private void initialView() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the toolbar show its up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the "name" extra under the same key that initialIntent reads.
     */
    public static void intentToProfileActivity(Activity activity, String name) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    public void initialIntent() {
        name = getIntent().getExtras().getString("name");
    }

    private void initialTab() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this.getApplicationContext());
        Bundle bundle = new Bundle();
        // One bundle is shared by both tabs, so both fragments get the same name.
        bundle.putString("name", name);

        creator.add("Recording", MyRecordingFragment.class, bundle);
        creator.add("Favorite", MyFavoriteFragment.class, bundle);

        mAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(mAdapter);
        // Give the SmartTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        viewPager.setOffscreenPageLimit(2);
        SmartTabLayout viewPagerTab = findViewById(R.id.view_pager_tab);
        viewPagerTab.setViewPager(viewPager);

    }
}
