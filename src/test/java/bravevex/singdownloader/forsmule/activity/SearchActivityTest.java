/*
 * Runs searches in SearchActivity against the site served by startSite. Recordings and users land
 * in separate tab fragments, and tapping a row either loads a recording page or opens a profile.
 * Terms stored under "SONGVKEYS" are refused before any fetch. The search helper types the query,
 * clicks the search icon and idles; results arrive later, so each check waits for the expected row
 * count.
 */
package bravevex.singdownloader.forsmule.activity;

import static bravevex.singdownloader.forsmule.activity.FetchRecordingTest.loadedUrl;
import static bravevex.singdownloader.forsmule.activity.ProfileActivityTest.list;
import static bravevex.singdownloader.forsmule.activity.ProfileActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.RecordingFragment;
import bravevex.singdownloader.forsmule.fragment.UserFragment;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;

public class SearchActivityTest extends AppTestSupport {
    /**
     * Each test sets this before calling search.
     */
    private SearchActivity search;

    private void search(String query) {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(query);
        search.findViewById(R.id.image_view_search).performClick();
        idle();
    }

    @Test
    public void queryListsMatchingRecordingsAndUsersWhoseTapsFetchAndOpenProfiles() throws Exception {
        startSite();
        search = launch(SearchActivity.class);
        search("song");
        RecyclerView recordings = list(search, RecordingFragment.class);
        // Four rows means both pages of matches for "song" have arrived.
        waitUntil("both pages of recordings arrive", () -> recordings.getAdapter() != null && recordings.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Morning Song", "Evening Song", "Song for Dana", "Song of the Sea"), titles(recordings));
        clickInRow(recordings, 1, 0);
        assertEquals("https://www.smule.com/recording/evening-song/1003", loadedUrl(search));

        search("a");
        RecyclerView users = list(search, UserFragment.class);
        waitUntil("both pages of users arrive", () -> users.getAdapter() != null && users.getAdapter().getItemCount() == 4);
        // The query "a" matches four users across two pages, and row 2, dana, opens her profile.
        assertEquals(List.of("anna", "carla", "dana", "hannah"), titles(users));
        clickInRow(users, 2, 0);
        assertEquals("dana", follow(search, ProfileActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void blockedQueryIsRefusedAndAFailedSearchKeepsTheList() throws Exception {
        startSite();
        // The block list is stored as a JSON array. "Forbidden" blocks "the forbidden song", so
        // matching ignores case and finds the term inside the query.
        SharePreferenceUtils.saveSharedPreference(app, "SONGVKEYS", "[\"Forbidden\"]");
        search = launch(SearchActivity.class);
        search("the forbidden song");
        assertEquals("This songs is not allowed", latestToast());
        // A refused query never sets an adapter on the recordings list.
        assertNull(list(search, RecordingFragment.class).getAdapter());

        search("morning");
        RecyclerView recordings = list(search, RecordingFragment.class);
        waitUntil("the recordings arrive", () -> recordings.getAdapter() != null && recordings.getAdapter().getItemCount() == 2);
        // With the site stopped, the next search fails with a toast and the earlier results stay
        // listed.
        stopSite();
        search("evening");
        waitUntil("the failure shows", () -> app.getString(R.string.msg_canNotFetched).equals(latestToast()));
        assertEquals(List.of("Morning Song", "Morning Light"), titles(recordings));
    }

    @Test
    public void interstitialNetworksAlternateAcrossDownloads() {
        search = launch(SearchActivity.class);
        // The first showAds call stores 1 in "turnad" and the second stores 0, so successive calls
        // alternate between networks.
        search.showAds();
        assertEquals(1, app.getSharedPreferences("shareprefer", 0).getInt("turnad", -1));
        search.showAds();
        assertEquals(0, app.getSharedPreferences("shareprefer", 0).getInt("turnad", -1));
    }
}
