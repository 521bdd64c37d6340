/*
 * Fetches songs and playlists as JSON over HTTP. get reads the whole response body, and parseSongs
 * turns a JSON array of objects into remote songs. Any error, including one malformed item, makes
 * the whole call return null rather than a partial list.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** Client of the music service, whose address is the system property music.service. */
public class MusicApi {

    /** Both calls give null when they fail. */
    public static ArrayList<Song> getTopSongs(String genre, int offset, int limit) {
        try {
            // Example: genre "pop", offset 0 and limit 50 request
            // /top?genre=pop&offset=0&limit=50.
            return parseSongs(new JSONArray(get("/top?genre=" + genre + "&offset=" + offset + "&limit=" + limit)));
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<Playlist> getPlaylists(int limit) {
        try {
            JSONArray array = new JSONArray(get("/playlists?limit=" + limit));
            ArrayList<Playlist> playlists = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each playlist needs a title and a songs array; a missing artwork becomes an
                // empty string.
                playlists.add(new Playlist(item.getString("title"), item.optString("artwork"),
                        parseSongs(item.getJSONArray("songs"))));
            }
            return playlists;
        } catch (Exception e) {
            return null;
        }
    }

    private static ArrayList<Song> parseSongs(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // id and title are required, and artist, artwork and audio default to empty strings.
            // The audio value becomes the path that the player and download open.
            songs.add(new Song(item.getString("id"), item.getString("title"), item.optString("artist"),
                    item.optString("artwork"), item.optString("audio"), false));
        }
        return songs;
    }

    private static String get(String path) throws IOException {
        try (InputStream in = new URL(System.getProperty("music.service", "http://localhost:8080") + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body makes next() throw, which the callers turn into
            // null.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
