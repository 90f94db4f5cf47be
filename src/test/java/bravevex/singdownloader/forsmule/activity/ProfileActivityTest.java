/*
 * Loads a user's profile and a seed's duets from the site served by startSite, and checks the
 * lists that fill in page by page. The list helper finds a tab's RecyclerView through the fragment
 * manager. The titles helper scrolls to each row before reading it. Fetches finish asynchronously,
 * so each check first waits for the expected row count. The recreateView calls check that the
 * first rows are still there after the fragments' views are rebuilt.
 */
package bravevex.singdownloader.forsmule.activity;

import static bravevex.singdownloader.forsmule.activity.FetchRecordingTest.loadedUrl;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.MyFavoriteFragment;
import bravevex.singdownloader.forsmule.fragment.MyRecordingFragment;

/**
 * A user's profile and a seed's collaborations, paged from the site stand-in.
 */
public class ProfileActivityTest extends AppTestSupport {

    /**
     * Fails with an AssertionError naming the tab when no attached fragment matches, instead of
     * failing later on a null list.
     */
    static RecyclerView list(BaseFetchWebActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view_recording);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the row laid out, so rowTitle can read rows beyond the visible
            // ones.
            list.scrollToPosition(i);
            titles.add(rowTitle(list, i));
        }
        return titles;
    }

    @Test
    public void profileListsRecordingsPageByPageAndFavoritesAndOpensSeedsAndRecordings() throws Exception {
        startSite();
        ProfileActivity profile = launch(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("name", "anna"));
        assertEquals("anna", profile.getSupportActionBar().getTitle());
        RecyclerView recordings = list(profile, MyRecordingFragment.class);
        // Six rows means both pages have arrived: one Morning Song and five River Duet entries.
        waitUntil("both pages of recordings arrive", () -> recordings.getAdapter() != null && recordings.getAdapter().getItemCount() == 6);
        idleFor(500);
        assertEquals(List.of("Morning Song", "River Duet", "River Duet", "River Duet", "River Duet", "River Duet"), titles(recordings));
        RecyclerView favorites = list(profile, MyFavoriteFragment.class);
        waitUntil("the favorites arrive", () -> favorites.getAdapter() != null && favorites.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Morning Light", "Evening Song"), titles(favorites));
        recreateView(FetchRecordingTest.fragment(profile, MyRecordingFragment.class));
        recreateView(FetchRecordingTest.fragment(profile, MyFavoriteFragment.class));
        assertEquals("Morning Song", rowTitle(list(profile, MyRecordingFragment.class), 0));
        assertEquals("Morning Light", rowTitle(list(profile, MyFavoriteFragment.class), 0));

        // Row 1 is a seed, so tapping it opens CollaspActivity with the key 2001. Favorite row 0
        // is a plain recording, so tapping it loads the recording's page instead.
        clickInRow(recordings, 1, 0);
        CollaspActivity duets = follow(profile, CollaspActivity.class);
        assertEquals("2001", duets.getIntent().getStringExtra("key"));
        clickInRow(favorites, 0, 0);
        assertEquals("https://www.smule.com/recording/morning-light/1002", loadedUrl(profile));
    }

    @Test
    public void collaborationsListTheDuetsOfASeedAndATapFetchesOne() throws Exception {
        startSite();
        CollaspActivity duets = launch(CollaspActivity.class, new Intent(app, CollaspActivity.class).putExtra("key", "2001"));
        RecyclerView list = duets.findViewById(R.id.recycler_view_recording);
        waitUntil("both pages of duets arrive", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // In the duets list, the more icon on row 3 loads that duet's recording page.
        clickInRow(list, 3, R.id.imgMore);
        assertEquals("https://www.smule.com/recording/river-duet/2005", loadedUrl(duets));
    }
}
