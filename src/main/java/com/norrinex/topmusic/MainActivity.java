/*
 * Hosts the Discover and Library screens as fragments that are added once and then switched by
 * hiding one and showing the other. It also owns the single MediaPlayer, which plays from a queue
 * copied from the list the user tapped in, and moves on to the next song of that list when one
 * finishes. Song menus and downloads change shared state in DataManager and then ask the screens
 * to redraw. Downloads and genre loads run on ThreadPools executors and post their results back
 * with runOnUiThread. Song lists for the top list, a genre or a playlist open in a dialog around a
 * RecyclerView.
 */
package com.norrinex.topmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mp3juices.searchengine.R;
import com.norrinex.topmusic.fragment.FragmentDiscover;
import com.norrinex.topmusic.fragment.FragmentLibraryHome;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.Genre;
import unnamed.LibraryAdapter;
import unnamed.MusicApi;
import unnamed.Playlist;
import unnamed.Song;
import unnamed.ThreadPools;

/** The start: the two screens, the library search, the player, the song actions. */
public class MainActivity extends Activity {
    /**
     * Holds favourites, download flags and song lists. It is created in onCreate, so it is null
     * before that runs.
     */
    public DataManager dataManager;
    /**
     * showSongList passes the title and subtitle typefaces to LibraryAdapter.
     */
    public Typeface titleTypeface = Typeface.DEFAULT_BOLD;
    public Typeface regularTypeface = Typeface.DEFAULT;
    public Typeface subtitleTypeface = Typeface.SANS_SERIF;

    private final FragmentDiscover discover = new FragmentDiscover();
    private final FragmentLibraryHome library = new FragmentLibraryHome();
    private TextView nowPlayingText;
    private final MediaPlayer player = new MediaPlayer();
    /**
     * playSong replaces this list rather than changing it. The completion listener finds the next
     * song by the position of playing in it.
     */
    private ArrayList<Song> queue = new ArrayList<>();
    /**
     * The song last passed to play; null until something plays.
     */
    private Song playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataManager = new DataManager(this);
        nowPlayingText = findViewById(R.id.tv_now_playing);

        // Both fragments are added in one transaction with Library hidden, so switching tabs never
        // recreates them. Hide and show reach each fragment's onHiddenChanged.
        getFragmentManager().beginTransaction().add(R.id.container, discover).add(R.id.container, library)
                .hide(library).commit();
        findViewById(R.id.tab_discover).setOnClickListener(view -> showTab(discover, library));
        findViewById(R.id.tab_library).setOnClickListener(view -> showTab(library, discover));

        ((TextView) findViewById(R.id.et_search)).setOnEditorActionListener((view, action, event) -> {
            // The raw query is handed to the Library screen. Returning true marks the editor
            // action as handled.
            library.filterTracks(view.getText().toString());
            return true;
        });

        // play only calls prepareAsync, so playback starts here once the source is ready.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mediaPlayer -> {
            // indexOf gives -1 when playing is not in the queue, which makes next 0, and the next
            // > 0 check rejects it; a duplicated song resolves to its first occurrence. Example:
            // with queue [A, B], finishing A gives next 1 and plays B, while finishing B gives 2,
            // which equals the size, so playback stops.
            int next = queue.indexOf(playing) + 1;
            if (next > 0 && next < queue.size()) play(queue.get(next));
        });
    }

    private void showTab(Fragment shown, Fragment hidden) {
        // Hide and show share one transaction, so both apply together on commit.
        getFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
    }

    public int getScreenWidth() { return getResources().getDisplayMetrics().widthPixels; }

    /**
     * play calls this first because MediaPlayer accepts setDataSource only when idle, so switching
     * songs mid-playback still works.
     */
    public void prepareToPlay() { player.reset(); }

    public void playSong(Song song, ArrayList<Song> songs) {
        // The list is copied, so later changes to the caller's list don't alter what plays next.
        queue = new ArrayList<>(songs);
        play(song);
    }

    private void play(Song song) {
        prepareToPlay();
        playing = song;
        // The label is set before loading, so it names the new song even if opening the source
        // fails.
        nowPlayingText.setText(getString(R.string.now_playing, song.getTitle()));
        try {
            player.setDataSource(song.getPath());
            // prepareAsync keeps the UI thread free; the prepared listener starts playback.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showSongMenu(View view, Song song) {
        PopupMenu menu = new PopupMenu(this, view);
        // The favourite state is read once, when the menu opens, and the click handler toggles
        // from this value.
        boolean favorite = dataManager.isFavorite(song);
        // The item id is always title_favorite whichever label it shows. That is why the click
        // handler treats every id except title_download as the favourite toggle.
        menu.getMenu().add(0, R.string.title_favorite, 0, favorite ? R.string.title_remove_favorite : R.string.title_favorite);
        // Local songs are already files, so only remote songs offer a download.
        if (!song.isLocal()) menu.getMenu().add(0, R.string.title_download, 0, R.string.title_download);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.string.title_download) {
                download(song);
            } else {
                dataManager.setFavorite(song, !favorite);
                discover.updateTrackStatus();
            }
            return true;
        });
        menu.show();
    }

    private void download(Song song) {
        // The song is marked before the background work starts, so Discover can show progress at
        // once. The download executor is single-threaded, so downloads run one after another.
        dataManager.setDownloading(song.getId(), true);
        discover.updateTrackStatus();
        ThreadPools.getInstance().getDownloadExecutor().execute(() -> {
            // The flag is cleared whether or not the copy worked, because DataManager.download
            // handles its own IO errors.
            dataManager.download(this, song);
            dataManager.setDownloading(song.getId(), false);
            runOnUiThread(() -> {
                discover.updateTrackStatus();
                // The Library screen reloads so it picks up the new file.
                library.reload();
            });
        });
    }

    public void showTopList() {
        showSongList(getString(R.string.title_recommended), dataManager.getRecommendedSongs());
    }

    public void showGenreDetail(Genre genre) {
        ThreadPools.getInstance().getLoadExecutor().execute(() -> {
            // Asks for the first fifty songs of the genre. A failed call returns null, which
            // showSongList turns into an empty list.
            ArrayList<Song> songs = MusicApi.getTopSongs(genre.getKey(), 0, 50);
            runOnUiThread(() -> showSongList(genre.getName(), songs));
        });
    }

    public void showPlaylistDetail(Playlist playlist, int type) { showSongList(playlist.getTitle(), playlist.getSongs()); }

    private void showSongList(String title, ArrayList<Song> list) {
        // The copy also serves as the play queue for the dialog's rows, so it is detached from the
        // source list.
        ArrayList<Song> songs = list == null ? new ArrayList<Song>() : new ArrayList<>(list);
        LibraryAdapter adapter = new LibraryAdapter(this, songs, titleTypeface, subtitleTypeface);
        adapter.setOnSongClickListener(new LibraryAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(Song song) {
                // Tapping a row queues the whole dialog list, so playback continues through it.
                playSong(song, songs);
            }

            @Override
            public void onMenuClick(View button, Song song) {
                showSongMenu(button, song);
            }
        });
        RecyclerView recycler = new RecyclerView(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // Each call opens a new dialog.
        new AlertDialog.Builder(this).setTitle(title).setView(recycler).show();
    }
}
