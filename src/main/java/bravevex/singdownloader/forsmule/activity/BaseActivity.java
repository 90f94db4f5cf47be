package bravevex.singdownloader.forsmule.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

import bravevex.singdownloader.forsmule.utils.UserManager;

/**
 * Behaviour every screen shares: the AdMob interstitial, the storage permission, the chosen
 * language and a few checks.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The width, in pixels, that web pages are laid out for before they are scaled to the screen.
     */
    private static final int PAGE_WIDTH = 360;

    protected InterstitialAd mInterstitialAd;
    protected AdRequest adRequest;
    private boolean isShowWhenLoaded = false;

    /**
     * Applies the stored language before the screen builds its views, so the first screen after a
     * start shows in it too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeLanguage(this, UserManager.getUserLanguageCode(this));
    }

    /**
     * True while the activity can still show windows: it exists, is not finishing and is not
     * destroyed.
     */
    public static boolean checkActivityNotDestroy(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    protected void shouldAskPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Builds the request every AdMob interstitial of the screen loads with.
     */
    protected void initialAdmob() {
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * Starts loading an AdMob interstitial; showFullBannerEdit shows it once it is ready.
     */
    protected void initialFullAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isShowWhenLoaded && checkActivityNotDestroy(BaseActivity.this)) {
                    isShowWhenLoaded = false;
                    mInterstitialAd.show();
                }
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial if it is loaded. If not, isShowWhenLoaded true shows it as soon as it
     * loads, and false gives up.
     */
    protected void showFullBannerEdit(boolean isShowWhenLoaded) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            this.isShowWhenLoaded = isShowWhenLoaded;
        }
    }

    /**
     * The players' form of showFullBannerEdit.
     */
    protected void showFullBannerEdit1(boolean isShowWhenLoaded) {
        showFullBannerEdit(isShowWhenLoaded);
    }

    /**
     * Applies the language to the given context and to the application, whose resources the tab
     * titles are read from.
     */
    public void changeLanguage(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * The WebView's initial scale, in percent, that fits a page laid out for PAGE_WIDTH pixels to
     * the screen's width.
     */
    protected int getScale() {
        return getResources().getDisplayMetrics().widthPixels * 100 / PAGE_WIDTH;
    }

    public boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
