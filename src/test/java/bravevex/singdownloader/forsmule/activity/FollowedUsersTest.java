/*
 * Tests the followed-users tab of MainActivity. Adding a name loads that name's profile page into
 * the hidden WebView. The test hands back HTML that holds the picture in a background-image style,
 * and the user is then stored through RealmUserUtils and listed. It reuses FetchRecordingTest's
 * helpers. No test here starts the site server, because only the profile HTML is needed.
 */
package bravevex.singdownloader.forsmule.activity;

import static bravevex.singdownloader.forsmule.activity.FetchRecordingTest.fragment;
import static bravevex.singdownloader.forsmule.activity.FetchRecordingTest.loadedUrl;
import static bravevex.singdownloader.forsmule.activity.FetchRecordingTest.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.AddedUserFragment;
import bravevex.singdownloader.forsmule.realmUtils.RealmUserUtils;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;

public class FollowedUsersTest extends AppTestSupport {
    private MainActivity main;

    /**
     * Follows the same dialog flow as FetchRecordingTest's fetch, but on the users tab, entering
     * the name with enterText.
     */
    private void addUser(String name) {
        fragment(main, AddedUserFragment.class).getView().findViewById(R.id.img_add).performClick();
        idle();
        enterText(latestDialog(), R.id.edtPath, name);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static String profilePage(String picture) {
        // The &quot; entities around the address match how the style attribute is escaped. The
        // address inside them is what the app must extract into getProfilePic.
        return "<html><head><title>Profile</title></head><body><div class=\"_jpy3xdb\" style=\"background-image: url(&quot;"
                + picture + "&quot;)\"></div></body></html>";
    }

    @Test
    public void addedUsersAreStoredListedNewestFirstOpenedAndDeleted() {
        main = launch(MainActivity.class);
        RecyclerView list = fragment(main, AddedUserFragment.class).getView().findViewById(R.id.recycler_view_user);
        addUser("anna");
        // A user name is loaded as a path under the site's https base.
        assertEquals("https://www.smule.com/anna", loadedUrl(main));
        pageLoaded(main, profilePage("https://localhost:9/anna.png"));
        // The check for a null adapter guards the first poll, before any list is shown.
        waitUntil("anna is listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("https://localhost:9/anna.png", RealmUserUtils.getUser(app).get(0).getProfilePic());

        addUser("ben");
        pageLoaded(main, profilePage("https://localhost:9/ben.png"));
        waitUntil("ben is listed", () -> list.getAdapter().getItemCount() == 2);
        // The newest user is listed first, so the second user added sits above the first.
        assertEquals("ben", rowTitle(list, 0));
        assertEquals("anna", rowTitle(list, 1));

        // Position 1 holds the older user. viewId 0 taps the row itself, which opens
        // ProfileActivity titled with that name.
        clickInRow(list, 1, 0);
        assertEquals("anna", follow(main, ProfileActivity.class).getSupportActionBar().getTitle());

        // Removing the top row deletes the newest user from storage and from the list.
        clickInRow(list, 0, R.id.imgRemove);
        assertEquals(app.getString(R.string.deletedUser), latestToast());
        assertEquals(1, RealmUserUtils.getUser(app).size());
        assertEquals("anna", rowTitle(list, 0));

        // Rebuilding the fragment's view checks that the list is reloaded from storage and still
        // shows the remaining user.
        recreateView(fragment(main, AddedUserFragment.class));
        assertEquals("anna", rowTitle(fragment(main, AddedUserFragment.class).getView().findViewById(R.id.recycler_view_user), 0));
    }

    @Test
    public void emptyBlockedAndPicturelessUsersAreNotAdded() {
        // Stores the blocked-user list in the form ViolateTrack reads. Matching ignores case and
        // looks for the blocked name inside the entered text, so "The_Spammer" is blocked by
        // "spammer".
        SharePreferenceUtils.saveSharedPreference(app, "USERVKEYS", "[\"spammer\"]");
        main = launch(MainActivity.class);
        addUser("");
        assertEquals(app.getString(R.string.msg_enterLink), latestToast());
        addUser("The_Spammer");
        assertEquals("Can not add this user", latestToast());
        // Neither rejected name loaded a page.
        assertEquals(null, loadedUrl(main));

        addUser("carla");
        // On a page without the picture div, the fetch ends with its latest dialog closed and no
        // user stored.
        pageLoaded(main, "<html><body><p>No such user</p></body></html>");
        waitUntil("the fetch ends", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RealmUserUtils.getUser(app).isEmpty());
    }
}
