/*
 * Times SplashActivity's move to the next screen and checks its fetch of the blocked song and user
 * lists from Firestore. On a first launch the splash moves on to the introduction between 4400 and
 * 4600 ms. Once "isFirst" is saved, it opens the main screen in the saved language. The blocked
 * lists are fetched at launch while they are empty, and after that on every fourth launch, counted
 * in "VIOLATECOUNT".
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;
import bravevex.singdownloader.forsmule.utils.UserManager;
import bravevex.singdownloader.forsmule.utils.ViolateTrack;

public class SplashActivityTest extends AppTestSupport {

    @Test
    public void firstLaunchShowsTheIntroductionOnceBothAdsFailAndSkipOpensTheMainScreen() {
        SplashActivity splash = launch(SplashActivity.class);
        // Nothing has started at 4400 ms, but 200 ms later the introduction has, so the switch
        // happens in between.
        idleFor(4400);
        assertNull(nextScreen(splash));

        idleFor(200);
        IntroductionActivity introduction = follow(splash, IntroductionActivity.class);
        assertTrue(splash.isFinishing());
        introduction.findViewById(R.id.tv_skip).performClick();
        follow(introduction, MainActivity.class);
        assertTrue(introduction.isFinishing());
    }

    @Test
    public void aSplashLeftEarlyDropsItsTimers() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Taking the splash down before its timers fire must cancel them, which leaves no task
        // scheduled on the main looper.
        splash.pause().stop().destroy();
        idle();
        assertEquals("no timer keeps the splash", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void laterLaunchesOpenTheMainScreenInTheChosenLanguage() {
        // Saving isFirst as true makes this launch skip the introduction.
        SharePreferenceUtils.saveBooleanSharedPreference(app, "isFirst", true);
        UserManager.saveUserLanguageCode(app, "vi");
        SplashActivity splash = launch(SplashActivity.class);
        idleFor(4600);
        assertEquals(List.of("Đã tải", "Người dùng"), MainActivityTest.tabTitles(follow(splash, MainActivity.class)));
    }

    @Test
    public void blockedListsAreFetchedWhileEmptyThenOneLaunchInFour() {
        FirebaseFirestore.getInstance().collection("ViolateSongs").add(Collections.singletonMap("name", "Banned Tune"));
        FirebaseFirestore.getInstance().collection("ViolateUsers").add(Collections.singletonMap("name", "BannedSinger"));
        launch(SplashActivity.class);
        // A blocked name matches regardless of case and inside a longer title.
        assertTrue(ViolateTrack.isViolate(app, "the banned tune remix"));
        assertTrue(ViolateTrack.isUserViolate(app, "bannedsinger"));
        assertFalse(ViolateTrack.isViolate(app, "morning song"));

        FirebaseFirestore.getInstance().collection("ViolateSongs").add(Collections.singletonMap("name", "Second Tune"));
        // Launches 1 to 3 only raise VIOLATECOUNT, so the newly added Second Tune stays unknown.
        // The fourth launch resets the count to 0 and fetches again.
        for (int launch = 1; launch <= 3; launch++) {
            launch(SplashActivity.class);
            assertEquals(launch, SharePreferenceUtils.getIntSharedPreference(app, "VIOLATECOUNT"));
            assertFalse(ViolateTrack.isViolate(app, "second tune"));
        }
        launch(SplashActivity.class);
        assertEquals(0, SharePreferenceUtils.getIntSharedPreference(app, "VIOLATECOUNT"));
        assertTrue(ViolateTrack.isViolate(app, "second tune"));
    }
}
