/*
 * Realm record of a playlist, with pId as its primary key and lstSongs holding the songs in their
 * list order.
 */
package bravevex.singdownloader.forsmule.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A named list of songs. pId -1 means "no playlist", so stored playlists start at 1.
 */
public class PlayList extends RealmObject {
    /**
     * Set by RealmPlayListUtils.addPlayList; storing a playlist again with the same pId overwrites
     * the stored one.
     */
    @PrimaryKey
    private int pId;
    private String name;
    private RealmList<Song> lstSongs;

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<Song> getLstSongs() {
        return lstSongs;
    }

    public void setLstSongs(RealmList<Song> lstSongs) {
        this.lstSongs = lstSongs;
    }
}
