package unnamed;

/** A genre: the name shown and the key that the music service takes. */
public class Genre {
    private final String name, key;

    public Genre(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }

    public String getKey() { return key; }
}
