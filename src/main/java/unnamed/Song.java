/*
 * Immutable song record. For a remote song, path is the audio URL. For a local song, id and path
 * are the same file path, so favourites of local songs are keyed by path.
 */
package unnamed;

/** A song; the path of a local one is its file. */
public class Song {
    private final String id, title, artist, artwork, path;
    private final boolean local;

    public Song(String id, String title, String artist, String artwork, String path, boolean local) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artwork = artwork;
        this.path = path;
        this.local = local;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getArtist() { return artist; }

    public String getArtwork() { return artwork; }

    public String getPath() { return path; }

    public boolean isLocal() { return local; }
}
