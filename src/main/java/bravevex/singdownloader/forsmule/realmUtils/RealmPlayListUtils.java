/*
 * Reads and writes PlayList records in the default Realm. Each method opens its own Realm instance
 * and closes it before returning, so reads copy the objects out first. Each write runs inside a
 * single transaction. addPlayList chooses the ids, and updatePlayListSongs writes back a copy that
 * the caller has changed.
 */
package bravevex.singdownloader.forsmule.realmUtils;

import android.content.Context;

import java.util.List;

import bravevex.singdownloader.forsmule.model.PlayList;
import io.realm.Realm;

/**
 * The playlists. Everything handed out is a detached copy: a changed song list is stored only by
 * updatePlayListSongs.
 */
public class RealmPlayListUtils {

    public static List<PlayList> getPlayList(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Copied before closing, because managed objects cannot be read once the Realm is closed;
        // with nothing stored, the result is an empty list.
        List<PlayList> playLists = realm.copyFromRealm(realm.where(PlayList.class).findAll());
        realm.close();
        return playLists;
    }

    public static PlayList getPlayListId(Context context, int playListId) {
        Realm realm = Realm.getDefaultInstance();
        PlayList playList = realm.where(PlayList.class).equalTo("pId", playListId).findFirst();
        // An unknown id gives null.
        PlayList copy = playList != null ? realm.copyFromRealm(playList) : null;
        realm.close();
        return copy;
    }

    /**
     * Stores the playlist under the next free id, which is set on the given playlist too.
     */
    public static void addPlayList(Context context, PlayList playList) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The maximum is read inside the write transaction, so no other write can take the same id
        // in between. With no playlists it is null and the first id is 1; after ids 1 and 3, the
        // next id is 4.
        Number maxId = realm.where(PlayList.class).max("pId");
        playList.setpId(maxId == null ? 1 : maxId.intValue() + 1);
        realm.copyToRealmOrUpdate(playList);
        realm.commitTransaction();
        realm.close();
    }

    public static void deletePlayListId(Context context, int playListId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting an unknown id removes nothing.
        realm.where(PlayList.class).equalTo("pId", playListId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void edtNamePlaylistById(Context context, int playListId, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The managed object is changed in place, so only its name is written.
        PlayList playList = realm.where(PlayList.class).equalTo("pId", playListId).findFirst();
        if (playList != null) {
            playList.setName(name);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void updatePlayListSongs(Context context, PlayList playList) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Replaces the whole stored playlist that has the same pId, song list included; the songs
        // in the list are also written under their own singId.
        realm.copyToRealmOrUpdate(playList);
        realm.commitTransaction();
        realm.close();
    }
}
