package bravevex.singdownloader.forsmule.model;

import java.util.List;

/**
 * One recording as the site's API describes it. web_url is relative to the site; a seed is an open
 * invitation that others join, and its duets are listed by its key.
 */
public class Performance {
    private String key;
    private String title;
    private String web_url;
    private String cover_url;
    private String type;
    private boolean seed;
    private Performer owner;
    private List<Performer> other_performers;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    /**
     * The API's type is "video" or "audio".
     */
    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isSeed() {
        return seed;
    }

    public Performer getOwner() {
        return owner;
    }

    public List<Performer> getOther_performers() {
        return other_performers;
    }
}
