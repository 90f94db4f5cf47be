package bravevex.singdownloader.forsmule.model;

/**
 * The promoted app kept as JSON in the "Notification" preference: whether to show the banner, its
 * image and the store id it links to.
 */
public class NotificationObject {
    private boolean changed;
    private String image;
    private String link;

    public boolean isChanged() {
        return changed;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
