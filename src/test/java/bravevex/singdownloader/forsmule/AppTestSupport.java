package bravevex.singdownloader.forsmule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.FileManager;
import site.SiteServer;

/**
 * What the tests share: they play Android's part (starting the activities and services the app
 * asks for, idling the main looper) and the site's (the stand-in server from stubs/site).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** Every song the tests play lasts this long. */
    protected static final int DURATION = 200000;

    protected Application app;
    protected String siteBase;
    private SiteServer site;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUpSupport() {
        app = RuntimeEnvironment.getApplication();
        // Until a test starts the site stand-in, calls to the site fail at once.
        System.setProperty("site.baseUrl", "http://localhost:9/");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void tearDownSupport() throws Exception {
        if (site != null) {
            site.stop();
        }
        System.clearProperty("site.baseUrl");
        // Each test's Application sets its own Picasso singleton, its screens register with their
        // own LocalBroadcastManager, and its folders are new, so FileProvider must not keep the
        // last test's.
        clearSingleton(Picasso.class, "singleton");
        clearSingleton(LocalBroadcastManager.class, "mInstance");
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
    }

    private static void clearSingleton(Class<?> type, String field) throws ReflectiveOperationException {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Starts the site stand-in and points the app at it. */
    protected void startSite() throws IOException {
        startSite(new File("stubs/site"));
    }

    /** The site stand-in answering from another data folder. */
    protected void startSite(File data) throws IOException {
        site = new SiteServer(0, data);
        siteBase = site.start();
        System.setProperty("site.baseUrl", siteBase);
    }

    protected void stopSite() {
        site.stop();
        site = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and background work run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            idleFor(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T launched = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return launched;
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    /** The next screen of this app that the activity started; permission requests are skipped. */
    protected static Intent nextScreen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Checks that the activity started the given screen, and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> activity) {
        Intent intent = nextScreen(from);
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return launch(activity, intent);
    }

    /** Delivers the service starts and stops the app asked for, as Android would. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(intent.getComponent().getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    /** Destroys and rebuilds the fragment's view while the fragment stays, as a back stack does. */
    protected static void recreateView(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle();
    }

    protected static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return (AlertDialog) dialog;
    }

    protected static void clickItem(AlertDialog dialog, int which) {
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void enterText(AlertDialog dialog, int editId, String text) {
        ((TextView) dialog.findViewById(editId)).setText(text);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void clickInRow(RecyclerView list, int position, int viewId) {
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", row);
        View view = viewId == 0 ? row.itemView : row.itemView.findViewById(viewId);
        view.performClick();
        idle();
    }

    protected static String rowTitle(RecyclerView list, int position) {
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** A downloaded song: a file in the download folder, stored in the library. */
    protected Song storeSong(String title, boolean isVideo) throws IOException {
        File file = new File(FileManager.getDirPath(app), title + (isVideo ? ".mp4" : ".m4a"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(title.getBytes());
        }
        Song song = new Song(title, "anna", null, file.getAbsolutePath(), "https://www.smule.com/recording/" + title, isVideo);
        RealmSongUtils.addSong(app, song);
        return song;
    }
}
