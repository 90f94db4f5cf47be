package bravevex.singdownloader.forsmule.model;

/**
 * A singer of a performance, as the site's API describes it.
 */
public class Performer {
    private String handle;

    public String getHandle() {
        return handle;
    }
}
