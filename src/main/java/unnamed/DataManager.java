/*
 * Keeps the app's shared state: genres built from a resource array, the recommended and library
 * song lists, favourites in SharedPreferences, and the ids currently downloading. The library is
 * rebuilt by scanning the app's external music folder and parsing each .mp3 name into a title and
 * an artist. download writes into the same folder under the same naming and then rescans, so
 * downloaded songs appear in the library. DataManager replaces its lists whole rather than editing
 * them, and the fields are volatile, so a reader on another thread sees a complete list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.mp3juices.searchengine.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The app's data; the library is the music folder, where downloads are "title - artist.mp3". */
public class DataManager {
    private static final String EXTENSION = ".mp3", SEPARATOR = " - ";

    private final SharedPreferences favorites;
    /**
     * A concurrent set, because download threads and the UI thread both add and remove ids.
     */
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private volatile ArrayList<Genre> genres;
    private volatile ArrayList<Song> recommendedSongs, librarySongs;

    public DataManager(Context context) {
        // Favourites are booleans keyed by song id, and a missing key reads as false.
        favorites = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public ArrayList<Genre> getGenres() { return genres; }

    /** The service's key of a genre is its name in lower case without spaces. */
    public void loadGenres(Context context) {
        ArrayList<Genre> list = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.genres)) {
            // Example: "Hip Hop" gets the key "hiphop". Locale.US keeps the lowercasing the same
            // on every device locale.
            list.add(new Genre(name, name.toLowerCase(Locale.US).replace(" ", "")));
        }
        genres = list;
    }

    public ArrayList<Song> getRecommendedSongs() { return recommendedSongs; }

    public void setRecommendedSongs(ArrayList<Song> songs) { recommendedSongs = songs; }

    public boolean isFavorite(Song song) { return favorites.getBoolean(song.getId(), false); }

    public void setFavorite(Song song, boolean favorite) { favorites.edit().putBoolean(song.getId(), favorite).apply(); }

    public boolean isDownloading(String id) { return downloading.contains(id); }

    public void setDownloading(String id, boolean isDownloading) {
        if (isDownloading) downloading.add(id);
        else downloading.remove(id);
    }

    public ArrayList<Song> getLibrarySongs() { return librarySongs; }

    public void loadLibrarySongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // listFiles returns null when the folder can't be listed; the library is then left empty.
        File[] files = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null) {
            // Sorting File objects orders them by path, so by file name within this folder.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(EXTENSION)) continue;
                name = name.substring(0, name.length() - EXTENSION.length());
                // Only the first " - " splits. Example: "Alpha - Band.mp3" gives title Alpha and
                // artist Band, while "beta.mp3" has no separator and gives title beta with an
                // empty artist.
                int split = name.indexOf(SEPARATOR);
                // The file path is used as both id and path, so a local song's favourite is keyed
                // by its path.
                songs.add(new Song(file.getPath(), split < 0 ? name : name.substring(0, split),
                        split < 0 ? "" : name.substring(split + SEPARATOR.length()), null, file.getPath(), true));
            }
        }
        librarySongs = songs;
    }

    public ArrayList<Song> prepareLibrarySongs(Context context, ArrayList<Song> songs) {
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songs) {
            // Keeps only songs whose path is an existing file, so songs whose path is a URL are
            // dropped.
            if (new File(song.getPath()).exists()) result.add(song);
        }
        return result;
    }

    public ArrayList<Song> searchLibrarySongs(String query) {
        String text = query.toLowerCase(Locale.US);
        ArrayList<Song> result = new ArrayList<>();
        if (librarySongs == null) return result;
        for (Song song : librarySongs) {
            // Title and artist are joined with a newline and matched case-insensitively. Example:
            // "BAND" matches Alpha by Band. An empty query matches every song, and a null library
            // gives an empty result.
            if ((song.getTitle() + "\n" + song.getArtist()).toLowerCase(Locale.US).contains(text)) result.add(song);
        }
        return result;
    }

    public void download(Context context, Song song) {
        // The name is "title - artist", or just the title when there is no artist, which is the
        // form loadLibrarySongs parses back.
        String name = StringUtils.isEmpty(song.getArtist()) ? song.getTitle() : song.getTitle() + SEPARATOR + song.getArtist();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), name + EXTENSION);
        try (InputStream in = new URL(song.getPath()).openStream()) {
            // REPLACE_EXISTING lets a repeat download of the same title and artist overwrite the
            // file. The rescan that follows adds the file to librarySongs.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            loadLibrarySongs(context);
        } catch (IOException e) {
            e.printStackTrace();
            // On any read or write error the partial file is deleted, so it never enters the
            // library. The method returns normally either way.
            file.delete();
        }
    }
}
