/*
 * Drives MainActivity through its tab strip, navigation drawer, toolbar menu and language switch,
 * checking which screen each action starts. The helpers read tab titles out of the pager's tab
 * strip and click drawer rows by position. Each drawer click idles afterwards so the resulting
 * activity start is queued before follow picks it up. Which tabs appear depends on the files
 * present at launch, so the old-folder test launches twice: once before and once after creating a
 * file.
 */
package bravevex.singdownloader.forsmule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.utils.UserManager;

public class MainActivityTest extends AppTestSupport {

    /**
     * Takes the first child of the tab view as the strip that holds one TextView per tab, so the
     * titles come back in on-screen order; SplashActivityTest reuses this to check the language.
     */
    static List<String> tabTitles(MainActivity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.view_pager_tab)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static void selectDrawerItem(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        // The position also serves as the row id. performItemClick needs the row's own view, so
        // the drawer must already be laid out for getChildAt to find it.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void tabsAreDownloadedAndUserWithOldOnlyWhenOldSongsExist() throws Exception {
        // With no songs in the old folder, the pager shows only two tabs.
        assertEquals(List.of("Downloaded", "User"), tabTitles(launch(MainActivity.class)));

        // A single file in the external SingDownloader folder is enough for a fresh launch to add
        // the third "Old" tab.
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "SingDownloader");
        oldFolder.mkdirs();
        new File(oldFolder, "old song.m4a").createNewFile();
        assertEquals(List.of("Downloaded", "User", "Old"), tabTitles(launch(MainActivity.class)));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class);
        selectDrawerItem(main, 0);
        IntroductionActivity introduction = follow(main, IntroductionActivity.class);
        introduction.findViewById(R.id.tv_skip).performClick();
        assertTrue(introduction.isFinishing());

        selectDrawerItem(main, 1);
        CopyRightActivity copyright = follow(main, CopyRightActivity.class);
        assertEquals(app.getString(R.string.copyright_text), ((TextView) copyright.findViewById(R.id.txtContent)).getText().toString());

        selectDrawerItem(main, 2);
        follow(main, ChangeLanguageActivity.class);

        selectDrawerItem(main, 3);
        follow(main, PlaylistActivity.class);

        selectDrawerItem(main, 4);
        CopyRightActivity privacy = follow(main, CopyRightActivity.class);
        assertEquals(app.getString(R.string.privacy_text), ((TextView) privacy.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(app.getString(R.string.privacy), privacy.getSupportActionBar().getTitle());
    }

    @Test
    public void toolbarMenuOpensSearchPlaylistAndTheRateDialog() {
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.btnSearch);
        follow(main, SearchActivity.class);
        shadowOf(main).clickMenuItem(R.id.btnQuestion);
        follow(main, PlaylistActivity.class);

        shadowOf(main).clickMenuItem(R.id.btnHeart);
        // Accepting the rate dialog must start a VIEW intent on the app's own store page.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=bravevex.singdownloader.forsmule", store.getDataString());
    }

    @Test
    public void chosenLanguageIsStoredAndTheMainScreenReturnsInIt() {
        MainActivity main = launch(MainActivity.class);
        selectDrawerItem(main, 2);
        ChangeLanguageActivity languages = follow(main, ChangeLanguageActivity.class);
        ListView list = languages.findViewById(R.id.lstLanguage);
        // Row 1 of the language list is the one stored as "vi".
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("vi", UserManager.getUserLanguageCode(app));
        assertTrue(languages.isFinishing());
        Intent back = shadowOf(languages).getNextStartedActivity();
        // The language screen returns to the main screen with CLEAR_TOP. Launching MainActivity
        // with that same intent shows the tab titles in Vietnamese.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity translated = launch(MainActivity.class, back);
        assertEquals(List.of("Đã tải", "Người dùng"), tabTitles(translated));
    }
}
