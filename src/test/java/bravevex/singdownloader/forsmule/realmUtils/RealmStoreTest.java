/*
 * Checks the ids that the Realm util classes write into the objects they store. Songs, playlists
 * and users each count from 1 on their own.
 */
package bravevex.singdownloader.forsmule.realmUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.model.User;

/**
 * The library's storage: the ids the utils give.
 */
public class RealmStoreTest extends AppTestSupport {

    @Test
    public void idsStartAtOneAndTakeTheNextFreeNumber() throws Exception {
        Song first = storeSong("First", false);
        Song second = storeSong("Second", false);
        assertEquals(1, first.getSingId());
        assertEquals(2, second.getSingId());
        // After id 1 is deleted, the next song gets 3 and not 1. A new id follows the highest one
        // in use, and freed ids are not reused.
        RealmSongUtils.deleteSingById(app, first.getSingId());
        assertEquals(3, storeSong("Third", false).getSingId());

        PlayList playList = new PlayList();
        RealmPlayListUtils.addPlayList(app, playList);
        assertEquals(1, playList.getpId());
        User user = new User();
        RealmUserUtils.addUser(app, user);
        assertEquals(1, user.getUserId());
    }
}
