/*
 * An immutable pair of a display name and the key that getTopSongs sends to the service.
 */
package unnamed;

/** A genre: its name and the music service's key. */
public class Genre {
    private final String name, key;

    public Genre(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }

    public String getKey() { return key; }
}
