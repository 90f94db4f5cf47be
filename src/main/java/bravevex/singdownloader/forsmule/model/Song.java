package bravevex.singdownloader.forsmule.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A downloaded recording. singId is the stored id: -1 and 0 both mean "no song", so stored songs
 * start at 1. Songs of the old version's folder carry their position in the folder list instead.
 */
public class Song extends RealmObject {
    @PrimaryKey
    private int singId;
    private String title;
    private String singer;
    private String otherSinger;
    private String thumbnailPath;
    private String songPath;
    private String urlSong;
    private boolean video;

    public Song() {
    }

    /**
     * An empty thumbnail is kept as null, which image loaders treat as "no picture".
     */
    public Song(String title, String singer, String thumbnailPath, String songPath, String urlSong, boolean isVideo) {
        this.title = title;
        this.singer = singer;
        this.thumbnailPath = thumbnailPath != null && thumbnailPath.length() > 0 ? thumbnailPath : null;
        this.songPath = songPath;
        this.urlSong = urlSong;
        this.video = isVideo;
    }

    /**
     * Takes the details shown in the download dialog: title, owner, the other singers joined with
     * " + ", cover and the performance's page.
     */
    public void convertToSong(Performance performance) {
        title = performance.getTitle();
        singer = performance.getOwner().getHandle();
        otherSinger = "";
        if (performance.getOther_performers() != null) {
            for (Performer performer : performance.getOther_performers()) {
                otherSinger = otherSinger.length() > 0 ? otherSinger + " + " + performer.getHandle() : performer.getHandle();
            }
        }
        thumbnailPath = performance.getCover_url();
        urlSong = "https://www.smule.com" + performance.getWeb_url();
        video = performance.isVideo();
    }

    public int getSingId() {
        return singId;
    }

    public void setSingId(int singId) {
        this.singId = singId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getOtherSinger() {
        return otherSinger;
    }

    public void setOtherSinger(String otherSinger) {
        this.otherSinger = otherSinger;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getUrlSong() {
        return urlSong;
    }

    public void setUrlSong(String urlSong) {
        this.urlSong = urlSong;
    }

    public boolean isVideo() {
        return video;
    }
}
