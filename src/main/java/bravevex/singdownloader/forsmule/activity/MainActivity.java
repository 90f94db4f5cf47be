/*
 * Hosts the app's main screen: a toolbar with a navigation drawer and a tabbed pager of downloaded
 * songs, added users and, when FileManager finds such files, an old-downloads tab. It also sets up
 * an Admob and a Facebook interstitial, plus the download and user-parse listeners used by
 * BaseFetchWebActivity. A successful download shows an ad and a success dialog, then reloads the
 * lists. refreshData is the shared route back into the tab fragments, called on resume and after
 * each successful callback. handleFetchUser turns typed text into a profile URL and hands it to
 * fetchFromWebView.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.AddedUserFragment;
import bravevex.singdownloader.forsmule.fragment.DownloadedFragment;
import bravevex.singdownloader.forsmule.fragment.FragmentDrawer;
import bravevex.singdownloader.forsmule.fragment.OldDownloadedFragment;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.UserManager;
import bravevex.singdownloader.forsmule.utils.ViolateTrack;

public class MainActivity extends BaseFetchWebActivity implements FragmentDrawer.FragmentDrawerListener {

    private FragmentPagerItemAdapter mAdapter;
    private FragmentDrawer drawerFragment;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initialView();
        initialWebView();
        initialTab();
        initialAdmob();
        initialFullAdLocal();
        loadInterstitialAd();
        handleListener();
        shouldAskPermission();

    }

    private void handleListener() {
        // Assigns the inherited listener fields; both error callbacks do nothing, so a failed
        // download or parse leaves the lists unchanged.
        listenerDownloader = new OnDownloadListener() {
            @Override
            public void onSuccess(Song song) {
                showAds();
                dialogDownloadSuccess(song);
                refreshData();
            }

            @Override
            public void onError() {
            }
        };
        listenerParseUser = new OnParseUserListener() {
            @Override
            public void onSuccess() {
                refreshData();
            }

            @Override
            public void onError() {
            }
        };
    }

    /**
     * Reads the turnad counter (0 when unset) to choose which network to try first, passing true
     * so that network falls back to the other when it has no ad ready; the counter is then stored
     * as 0.
     */
    public void showAds() {
        int count;
        SharedPreferences shares = getSharedPreferences("shareprefer", Context.MODE_PRIVATE);
        count = shares.getInt("turnad", 0);
        if (count == 0) {
            showFullAdmobAd(true);
        } else {
            showFullFBAd(true);
        }
        count = 0;
        SharedPreferences.Editor editors = shares.edit();
        editors.putInt("turnad", count);
        editors.commit();
    }

    /**
     * Shows the Facebook ad only when it is loaded and not invalidated; otherwise, if allowed, it
     * tries Admob with false so the two methods can't call each other endlessly. Example: neither
     * ad loaded, showAds calls showFullAdmobAd(true), which calls showFullFBAd(false), which
     * stops.
     */
    public void showFullFBAd(boolean isShowAdmob) {
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            interstitialAd.show();
        } else if (isShowAdmob) {
            showFullAdmobAd(false);
        }
    }

    /**
     * Mirror of showFullFBAd: Admob is shown only if loaded, and the false flag on the fallback
     * call ends the chain after one hop.
     */
    public void showFullAdmobAd(boolean isShowFB) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (isShowFB) {
            showFullFBAd(false);
        }
    }


    /**
     * Creates the Admob interstitial and starts loading it, reusing an existing inherited
     * adRequest or building one; after each close it builds a new request and reloads, so the next
     * showAds finds an ad loading or ready.
     */
    public void initialFullAdLocal() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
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

    protected void loadInterstitialAd() {
        // The Facebook interstitial reloads on dismissal, so each show starts loading the next
        // one; onDestroy releases it.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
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
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language is reapplied and the lists reloaded on every resume, so changes made on other
        // screens, such as a new language or new downloads, show up on return.
        changeLanguage(this, UserManager.getUserLanguageCode(this));
        refreshData();
    }

    private void initialView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sing Downloader");

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The cast requires the layout's drawer fragment to be a FragmentDrawer; taps on its items
        // arrive in onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

    }

    /**
     * Finishes the calling activity, so back from the main screen leaves instead of returning to
     * it.
     */
    public static void intentToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private void initialTab() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getApplicationContext());
        creator.add(R.string.downloaded, DownloadedFragment.class);
        creator.add(R.string.user, AddedUserFragment.class);
        // The third tab exists only when FileManager.isHaveFileInOldVersion returns true, so the
        // pager has either 2 or 3 tabs.
        if (FileManager.isHaveFileInOldVersion(this)) {
            creator.add(R.string.old, OldDownloadedFragment.class);
        }
        mAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());

        ViewPager mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // An offscreen limit of 2 keeps pages within two of the current one alive; with at most
        // three tabs that is every tab, so refreshData can reach each created fragment.
        mViewPager.setOffscreenPageLimit(2);

        SmartTabLayout mViewPagerTab = findViewById(R.id.view_pager_tab);
        mViewPagerTab.setViewPager(mViewPager);

    }

    /**
     * Walks every page and reloads each DownloadedFragment and AddedUserFragment; getPage can give
     * null for a page not yet created, and such pages are skipped.
     */
    private void refreshData() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                DownloadedFragment mDownloadFragment;
                Fragment mFragment = mAdapter.getPage(i);
                if (mFragment != null && mFragment instanceof DownloadedFragment) {
                    mDownloadFragment = (DownloadedFragment) mFragment;
                    mDownloadFragment.loadData();
                }
                if (mFragment != null && mFragment instanceof AddedUserFragment) {
                    AddedUserFragment mAddedFragment = (AddedUserFragment) mFragment;
                    mAddedFragment.loadData();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         *  inflate menu to toolbars
         */
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens another screen or the rate dialog; super still runs afterwards and its
        // result is returned.
        switch (item.getItemId()) {
            case R.id.btnSearch:
                SearchActivity.intentToSearchActivity(this);
                break;
            case R.id.btnQuestion:
                PlaylistActivity.intentToPlaylistActivity(this);
                break;
            case R.id.btnHeart:
                showDialogFeedback(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * show Dialog feedback
     *
     * @param context
     */
    public static void showDialogFeedback(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate)
                .setMessage(R.string.msg_rate)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String app_package_name = context.getPackageName();
                        // Tries the store's market scheme first; when no app handles it,
                        // ActivityNotFoundException sends the user to the web store page for the
                        // same package.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_package_name)));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        switch (position) {
            case 0:
                IntroductionActivity.intentToIntroduction(this, false);
                break;
            case 1:
                CopyRightActivity.intentToCopyRightActivity(this, false);
                break;
            case 2:
                ChangeLanguageActivity.intentToChangeLanguage(MainActivity.this);
                break;
            case 3:
                PlaylistActivity.intentToPlaylistActivity(MainActivity.this);
                break;
            case 4:
                CopyRightActivity.intentToCopyRightActivity(this, true);
                break;
        }
    }

    /**
     * Empty or missing text shows msg_enterLink, and a user flagged by ViolateTrack is refused
     * before any request. The trimmed name is URL-encoded as UTF-8, so "a b" becomes "a+b", and is
     * then appended to the profile base URL; mode is set to 1 before fetchFromWebView.
     */
    public void handleFetchUser(EditText edtSearchLink) {
        if (edtSearchLink.getText() != null && edtSearchLink.getText().toString().length() > 0) {
            userName = edtSearchLink.getText().toString().trim();
            if (ViolateTrack.isUserViolate(this, userName)) {
                Toast.makeText(this, "Can not add this user", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // If encoding throws, the stack trace is printed and the unencoded name is used.
                userName = URLEncoder.encode(userName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "https://www.smule.com/" + userName.trim();
            if (url.contains("https://www.smule.com")) {
                mode = 1;
                fetchFromWebView(url);
            } else {
                Toast.makeText(this, getString(R.string.msg_invalidSmuleLink), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_enterLink), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook interstitial created in loadInterstitialAd.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
