package bravevex.singdownloader.forsmule.realmUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import bravevex.singdownloader.forsmule.AppTestSupport;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.model.User;
import io.realm.Realm;
import io.realm.RealmList;

/**
 * The library's storage: ids, detached copies and the file the store is kept in.
 */
public class RealmStoreTest extends AppTestSupport {

    @Test
    public void idsStartAtOneAndTakeTheNextFreeNumber() throws Exception {
        Song first = storeSong("First", false);
        Song second = storeSong("Second", false);
        assertEquals(1, first.getSingId());
        assertEquals(2, second.getSingId());
        RealmSongUtils.deleteSingById(app, first.getSingId());
        assertEquals(3, storeSong("Third", false).getSingId());

        PlayList playList = new PlayList();
        RealmPlayListUtils.addPlayList(app, playList);
        assertEquals(1, playList.getpId());
        User user = new User();
        RealmUserUtils.addUser(app, user);
        assertEquals(1, user.getUserId());
    }

    @Test
    public void aPlaylistChangesOnlyWhenItsSongsAreSaved() throws Exception {
        Song song = storeSong("First", false);
        PlayList created = new PlayList();
        created.setName("Mix");
        RealmPlayListUtils.addPlayList(app, created);

        PlayList playList = RealmPlayListUtils.getPlayListId(app, created.getpId());
        playList.setLstSongs(new RealmList<Song>());
        playList.getLstSongs().add(song);
        assertNull(RealmPlayListUtils.getPlayListId(app, created.getpId()).getLstSongs());
        RealmPlayListUtils.updatePlayListSongs(app, playList);
        assertEquals("First", RealmPlayListUtils.getPlayListId(app, created.getpId()).getLstSongs().get(0).getTitle());
    }

    @Test
    public void theLibraryIsReadBackWhenTheStoreIsReopened() throws Exception {
        Song song = storeSong("First", true);
        RealmSongUtils.edtNameSongById(app, song.getSingId(), "Renamed");
        PlayList playList = new PlayList();
        playList.setName("Mix");
        RealmPlayListUtils.addPlayList(app, playList);

        Realm.init(app);
        Song reread = RealmSongUtils.getSingById(app, song.getSingId());
        assertEquals("Renamed", reread.getTitle());
        assertEquals(song.getSongPath(), reread.getSongPath());
        assertEquals(true, reread.isVideo());
        assertEquals("Mix", RealmPlayListUtils.getPlayList(app).get(0).getName());
    }
}
