/*
 * Builds the discover screen from a list of top songs, a horizontal row of playlists and the full
 * genre list. The data is fetched off the main thread and then drawn into the inflated layout.
 * initViews wires the views and computes the playlist card width, then loadOnVisible,
 * onVisibilityChanged or the refresh button call loadData. Its worker task hands a DiscoverData to
 * showResult on the UI thread, which rebuilds all three sections and keeps the result in
 * discoverData for the song rows' play clicks. updateTrackStatus later refreshes the download and
 * favorite icons on rows already built, and the destroyed flag keeps a late result away from views
 * after onDestroy.
 */
package com.norrinex.topmusic.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.norrinex.topmusic.MainActivity;
import com.norrinex.topmusic.abtractclass.fragment.DBFragment;
import com.norrinex.topmusic.view.CircularProgressBar;
import com.norrinex.topmusic.view.DividerItemDecoration;
import com.norrinex.topmusic.view.MaterialIconView;
import com.mp3juices.searchengine.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ImageLoader;
import unnamed.Genre;
import unnamed.DiscoverData;
import unnamed.Song;
import unnamed.Playlist;
import unnamed.PlaylistAdapter;
import unnamed.Refreshable;
import unnamed.MusicApi;
import unnamed.ThreadPools;
import unnamed.NetworkUtils;
import unnamed.StringUtils;

public class FragmentDiscover
        extends DBFragment
        implements View.OnClickListener, Refreshable {
    public static final String TAG = "FragmentDiscover";

    private LinearLayout resultLayout;
    private LinearLayout contentLayout;
    private LinearLayout topListLayout;
    private LinearLayout categoriesLayout;
    private TextView recommendedTitle, playlistTitle, categoriesTitle;
    private RecyclerView playlistRecycler;
    private TextView noResultText;
    private MainActivity activity;
    private CircularProgressBar progressBar;
    /**
     * Last result that had songs; it stays null until such a load finishes, and
     * onVisibilityChanged checks for that null to retry loading.
     */
    private DiscoverData discoverData;
    private LinearLayoutManager layoutManager;
    private PlaylistAdapter playlistAdapter;
    /**
     * Pixel width handed to PlaylistAdapter for each playlist card, computed once in initViews
     * from the screen width.
     */
    private int itemWidth;
    /**
     * Set in onDestroy and checked by the UI-thread callback in loadData, so a fetch that finishes
     * after destruction updates nothing.
     */
    private boolean destroyed;
    private RelativeLayout headerLayout;

    AdRequest adRequest;
    private com.google.android.gms.ads.AdView adView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore_home, container, false);
    }

    @Override
    public void initViews() {
        // Everything below assumes the host is MainActivity, whose typefaces, dataManager and
        // navigation methods this fragment uses throughout.
        activity = (MainActivity) getActivity();

        recommendedTitle = rootView.findViewById(R.id.tv_recommended_songs);
        recommendedTitle.setTypeface(activity.titleTypeface);

        playlistTitle = rootView.findViewById(R.id.tv_playlist);
        playlistTitle.setTypeface(activity.titleTypeface);

        categoriesTitle = rootView.findViewById(R.id.tv_categories);
        categoriesTitle.setTypeface(activity.titleTypeface);

        Button refreshBtn = rootView.findViewById(R.id.btn_refresh);
        refreshBtn.setTypeface(activity.regularTypeface);
        refreshBtn.setOnClickListener(this);

        noResultText = rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularTypeface);
        resultLayout = rootView.findViewById(R.id.layout_result);

        headerLayout = rootView.findViewById(R.id.layout_header_toplist);
        headerLayout.setOnClickListener(this);

        contentLayout = rootView.findViewById(R.id.layout_content);
        playlistRecycler = rootView.findViewById(R.id.recycler_playlist);

        progressBar = rootView.findViewById(R.id.progressBar1);
        Drawable dr = activity.getResources().getDrawable(R.drawable.alpha_divider);
        playlistRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL, dr));
        playlistRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playlistRecycler.setLayoutManager(layoutManager);

        topListLayout = rootView.findViewById(R.id.layout_top_list);
        categoriesLayout = rootView.findViewById(R.id.layout_categories);

        // Example: a 1080 px screen with 16 px spacing and 32 px padding gives (1080 - 32 - 64) /
        // 2.5 = 393.6, truncated to 393 px per card.
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int spacing = activity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        // two and a half playlist items fit across the screen
        itemWidth = (int) ((activity.getScreenWidth() - spacing * 2 - padding * 2) / 2.5f);

        // If the fragment is already visible when its views are ready, loading starts now;
        // otherwise it waits for loadOnVisible.
        if (isFragmentVisible()) loadOnVisible();
    }

    @Override
    public void loadOnVisible() {
        // The loaded flag makes this a one-shot trigger; later attempts come from
        // onVisibilityChanged or the refresh button.
        if (!isLoaded() && activity != null) {
            setLoaded(true);
            loadData(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adRequest = new AdRequest.Builder().build();
        adView = view.findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        // Retries each time the screen becomes visible while no result has been shown, for example
        // after an offline attempt or an empty response.
        if (isVisible && discoverData == null && activity != null) {
            loadData(true);
        }
    }

    /**
     * isMore is true for automatic loads and false for the refresh button; it decides whether the
     * spinner shows and whether a running load blocks this call.
     */
    private void loadData(final boolean isMore) {
        // When offline, the no-result panel shows the lost-connection text and no work starts, so
        // discoverData stays null and a later visibility change retries.
        if (!NetworkUtils.isOnline(activity)) {
            resultLayout.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.info_lose_internet);
            setProgressVisible(false, false);
            return;
        }

        // setProgressVisible shows the spinner only for isMore loads, so a refresh click during
        // such a load is dropped here, while an automatic load is never blocked.
        if (progressBar.getVisibility() == View.VISIBLE && !isMore) {
            return;
        }
        setProgressVisible(true, isMore);

        // Presets the text the no-result panel shows if showResult receives no songs.
        noResultText.setText(R.string.title_no_songs);
        resultLayout.setVisibility(View.GONE);

        ThreadPools.getInstance().getLoadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final DiscoverData result = new DiscoverData();

                // Genres live in dataManager rather than in the result; they are loaded here on
                // the worker thread if missing, so that showResult can read them.
                ArrayList<Genre> genres = activity.dataManager.getGenres();
                if (genres == null || genres.size() == 0) {
                    activity.dataManager.loadGenres(activity);
                }

                // Playlists are requested only when the top-songs call returns at least one song;
                // otherwise the result stays empty and showResult shows the no-result panel.
                ArrayList<Song> songs = MusicApi.getTopSongs("all-music", 0, 50);
                if (songs != null && songs.size() > 0) {
                    result.setSongs(songs);

                    ArrayList<Playlist> playlists = MusicApi.getPlaylists(10);
                    if (playlists != null && playlists.size() > 0) {
                        result.setPlaylists(playlists);
                    }
                }

                // Views may only be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            setProgressVisible(false, false);
                            showResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call first removes the previous rows, detaches the playlist adapter and releases the
     * old DiscoverData before storing the new one, so repeated refreshes replace content rather
     * than add to it.
     */
    private void showResult(DiscoverData result) {
        if (result != null && result.getSongs() != null && result.getSongs().size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            topListLayout.removeAllViews();
            categoriesLayout.removeAllViews();

            playlistRecycler.setAdapter(null);
            if (discoverData != null) {
                discoverData.release();
                discoverData = null;
            }

            discoverData = result;

            ArrayList<Song> songs = result.getSongs();
            if (songs != null && songs.size() > 0) {
                // The fetched list is also stored in dataManager as the recommended songs.
                activity.dataManager.setRecommendedSongs(songs);

                recommendedTitle.setVisibility(View.VISIBLE);
                topListLayout.setVisibility(View.VISIBLE);

                // Shows at most six songs and skips any without artwork; count tracks the rows
                // actually added, so every row after the first gets a top margin. Example: if
                // songs 0 and 2 lack artwork, the rows come from songs 1, 3, 4, 5, 6 and 7.
                int size = songs.size();
                int count = 0;
                Song s;
                for (int i = 0; i < size; i++) {
                    if (count >= 6) break;

                    s = songs.get(i);
                    if (!StringUtils.isEmpty(s.getArtwork())) {
                        addTrackView(s, count != 0);
                        count++;
                    }
                }
            } else {
                recommendedTitle.setVisibility(View.GONE);
                topListLayout.setVisibility(View.GONE);
            }

            // Genre rows come from dataManager, not from result; if the genres failed to load, the
            // categories section stays empty.
            ArrayList<Genre> genres = activity.dataManager.getGenres();
            if (genres != null && genres.size() > 0) {
                int size = genres.size();
                for (int i = 0; i < size; i++) {
                    addGenreView(genres.get(i), i != 0);
                }
            }

            ArrayList<Playlist> playlists = result.getPlaylists();
            if (playlists != null && playlists.size() > 0) {
                playlistTitle.setVisibility(View.VISIBLE);
                playlistRecycler.setVisibility(View.VISIBLE);
                playlistAdapter = new PlaylistAdapter(activity, playlists, activity.regularTypeface, itemWidth);
                playlistRecycler.setAdapter(playlistAdapter);
                playlistAdapter.setOnPlaylistClickListener(new PlaylistAdapter.OnPlaylistClickListener() {
                    @Override
                    public void onPlaylistClick(Playlist playlist) {
                        activity.showPlaylistDetail(playlist, 13);
                    }
                });
            } else {
                playlistTitle.setVisibility(View.GONE);
                playlistRecycler.setVisibility(View.GONE);
            }
        } else {
            // Without songs the whole content area is hidden and the no-result panel shows the
            // text set in loadData.
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one genre row into categoriesLayout, and a tap opens that genre through the
     * activity. The divider is a top margin of R.dimen.divider, which the first row does not get.
     */
    private void addGenreView(final Genre genre, boolean showDivider) {
        if (genre == null) return;

        View layout = LayoutInflater.from(activity).inflate(R.layout.item_genre, null);

        TextView nameText = layout.findViewById(R.id.tv_genre_name);
        nameText.setTypeface(activity.titleTypeface);
        nameText.setText(genre.getName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = showDivider ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
        categoriesLayout.addView(layout, params);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showGenreDetail(genre);
            }
        });
    }

    /**
     * Inflates one song row into topListLayout and stores the song as the tag of layout_root,
     * where updateTrackStatus finds it later.
     */
    private void addTrackView(final Song song, boolean showDivider) {
        if (song == null) return;

        View layout = LayoutInflater.from(activity).inflate(R.layout.item_track, null);

        ImageView songImage = layout.findViewById(R.id.img_songs);
        final MaterialIconView menuBtn = layout.findViewById(R.id.img_menu);
        TextView songText = layout.findViewById(R.id.tv_song);
        TextView singerText = layout.findViewById(R.id.tv_singer);
        MaterialIconView favoriteBtn = layout.findViewById(R.id.img_favorite);
        RelativeLayout root = layout.findViewById(R.id.layout_root);

        songText.setTypeface(activity.titleTypeface);
        singerText.setTypeface(activity.subtitleTypeface);

        songText.setText(song.getTitle());

        String artist = song.getArtist();
        // An empty artist, or one containing "<unknown>" in any letter case, shows the localized
        // unknown label instead.
        singerText.setText(StringUtils.isEmpty(artist)
                || artist.toLowerCase(Locale.US).contains("<unknown>") ? activity.getString(R.string.title_unknown) : artist);

        favoriteBtn.setVisibility(activity.dataManager.isFavorite(song) ? View.VISIBLE : View.INVISIBLE);

        root.setTag(song);

        String songImageUrl = song.getArtwork();
        if (!StringUtils.isEmpty(songImageUrl)) {
            ImageLoader.displayImage(activity, songImage, songImageUrl, R.drawable.ic_rect_music_default);
        } else {
            songImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = showDivider ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
        topListLayout.addView(layout, params);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSongMenu(menuBtn, song);
            }
        });

        // Plays the tapped song with discoverData's full song list as the queue, not just the six
        // rows shown; the list is read at tap time, so after a refresh it is the newer one.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSong(song, discoverData.getSongs());
            }
        });
    }

    /**
     * Updates each existing row in place from the song in its tag and skips local songs. A song
     * that dataManager reports as downloading shows the download spinner in place of the menu
     * button, and the favorite icon follows dataManager. Any exception is printed and ends the
     * pass, so the rows after it stay unchanged.
     */
    public synchronized void updateTrackStatus() {
        try {
            if (topListLayout.getChildCount() > 0) {
                int childs = topListLayout.getChildCount();
                Song song;
                RelativeLayout root;
                View layout;
                MaterialIconView menuBtn, favoriteBtn;
                CircularProgressBar progressBar;
                for (int i = 0; i < childs; i++) {
                    layout = topListLayout.getChildAt(i);
                    root = layout.findViewById(R.id.layout_root);
                    song = (Song) root.getTag();
                    if (song != null && !song.isLocal()) {
                        menuBtn = layout.findViewById(R.id.img_menu);
                        progressBar = layout.findViewById(R.id.img_status_download);
                        favoriteBtn = layout.findViewById(R.id.img_favorite);

                        boolean isDownloading = activity.dataManager.isDownloading(song.getId());
                        menuBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
                        progressBar.setVisibility(isDownloading ? View.VISIBLE : View.INVISIBLE);
                        favoriteBtn.setVisibility(activity.dataManager.isFavorite(song) ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The spinner appears only when both visible and isMore are true; any other combination hides
     * it.
     */
    public void setProgressVisible(boolean visible, boolean isMore) {
        progressBar.setVisibility(isMore && visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                // The refresh button passes isMore false, so the spinner stays hidden and loadData
                // drops the click if an automatic load is still showing its spinner.
                loadData(false);
                break;
            case R.id.layout_header_toplist:
                activity.showTopList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // Checked by the pending UI-thread callback in loadData so it skips showResult.
        destroyed = true;
    }
}
