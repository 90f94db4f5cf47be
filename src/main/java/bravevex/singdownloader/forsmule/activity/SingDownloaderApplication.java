/*
 * Sets up process-wide services once when the app process starts: Realm storage, two Firebase
 * Messaging topic subscriptions, a shared Picasso instance, and both ad SDKs.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class SingDownloaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Stops here when running inside the Audience Network's separate ad process, so setup
        // happens only in the main app process.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }
        Realm.init(this);
        FirebaseMessaging.getInstance().subscribeToTopic("testtest");
        FirebaseMessaging.getInstance().subscribeToTopic("testNotification23");
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

    }
}
