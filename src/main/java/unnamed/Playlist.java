/*
 * Immutable holder of a playlist's title, artwork URL and songs. The song list is returned by
 * reference, so any changes to it are shared.
 */
package unnamed;

import java.util.ArrayList;

public class Playlist {
    private final String title, artwork;
    private final ArrayList<Song> songs;

    public Playlist(String title, String artwork, ArrayList<Song> songs) {
        this.title = title;
        this.artwork = artwork;
        this.songs = songs;
    }

    public String getTitle() { return title; }

    public String getArtwork() { return artwork; }

    public ArrayList<Song> getSongs() { return songs; }
}
