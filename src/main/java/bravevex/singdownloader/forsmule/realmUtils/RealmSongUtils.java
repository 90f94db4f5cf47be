/*
 * Reads and writes Song records in the default Realm. Each call opens and closes its own Realm
 * instance and copies results out before closing it. addSong assigns the ids; lookups, renames and
 * deletes go by singId.
 */
package bravevex.singdownloader.forsmule.realmUtils;

import android.content.Context;

import java.util.List;

import bravevex.singdownloader.forsmule.model.Song;
import io.realm.Realm;

/**
 * The downloaded songs. Everything handed out is a detached copy in an ordinary list.
 */
public class RealmSongUtils {

    public static List<Song> getSongs(Context context) {
        Realm realm = Realm.getDefaultInstance();
        List<Song> songs = realm.copyFromRealm(realm.where(Song.class).findAll());
        realm.close();
        return songs;
    }

    public static Song getSingById(Context context, int singId) {
        Realm realm = Realm.getDefaultInstance();
        // An id that matches no stored song gives null.
        Song song = realm.where(Song.class).equalTo("singId", singId).findFirst();
        Song copy = song != null ? realm.copyFromRealm(song) : null;
        realm.close();
        return copy;
    }

    /**
     * Stores the song under the next free id, which is set on the given song too.
     */
    public static void addSong(Context context, Song song) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Read inside the transaction so the id cannot be taken between the read and the write. An
        // empty table gives 1, and a highest id of 7 gives 8.
        Number maxId = realm.where(Song.class).max("singId");
        song.setSingId(maxId == null ? 1 : maxId.intValue() + 1);
        realm.copyToRealmOrUpdate(song);
        realm.commitTransaction();
        realm.close();
    }

    public static void deleteSingById(Context context, int singId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // findAll rather than findFirst, so an unknown id deletes nothing and does not fail.
        realm.where(Song.class).equalTo("singId", singId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void edtNameSongById(Context context, int singId, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A missing song is skipped, but the transaction is still committed so that it ends.
        Song song = realm.where(Song.class).equalTo("singId", singId).findFirst();
        if (song != null) {
            song.setTitle(name);
        }
        realm.commitTransaction();
        realm.close();
    }
}
