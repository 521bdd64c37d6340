/*
 * Holds the songs and playlists for the Discover screen. release empties both lists in place,
 * which also empties them for anything else holding the same list objects.
 */
package unnamed;

import java.util.ArrayList;

public class DiscoverData {
    private ArrayList<Song> songs;
    private ArrayList<Playlist> playlists;

    public ArrayList<Song> getSongs() { return songs; }

    public void setSongs(ArrayList<Song> songs) { this.songs = songs; }

    public ArrayList<Playlist> getPlaylists() { return playlists; }

    public void setPlaylists(ArrayList<Playlist> playlists) { this.playlists = playlists; }

    public void release() {
        songs.clear();
        if (playlists != null) playlists.clear();
    }
}
