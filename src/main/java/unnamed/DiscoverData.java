package unnamed;

import java.util.ArrayList;

/** One result of the Discover screen. */
public class DiscoverData {
    private ArrayList<Song> songs;
    private ArrayList<Playlist> playlists;

    public ArrayList<Song> getSongs() { return songs; }

    public void setSongs(ArrayList<Song> songs) { this.songs = songs; }

    public ArrayList<Playlist> getPlaylists() { return playlists; }

    public void setPlaylists(ArrayList<Playlist> playlists) { this.playlists = playlists; }

    /** Empties the lists. */
    public void release() {
        if (songs != null) songs.clear();
        if (playlists != null) playlists.clear();
    }
}
