/*
 * Shows the library songs as a vertical list that a worker thread loads and showTracks then draws
 * on the UI thread. loadOnVisible fetches once, and fetches again after filterTracks has replaced
 * the list with search results, which it marks with reloadPending. showTracks swaps in a new
 * adapter and takes over the tracks list, which is cleared whenever it is replaced or the fragment
 * is destroyed. updateEmptyState then shows the empty text when nothing is listed.
 */
package com.norrinex.topmusic.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.norrinex.topmusic.MainActivity;
import com.norrinex.topmusic.abtractclass.fragment.DBFragment;
import com.norrinex.topmusic.view.CircularProgressBar;
import com.norrinex.topmusic.view.DividerItemDecoration;
import com.mp3juices.searchengine.R;

import java.util.ArrayList;

import unnamed.LibraryAdapter;
import unnamed.Refreshable;
import unnamed.ThreadPools;
import unnamed.Song;

public class FragmentLibraryHome
        extends DBFragment
        implements Refreshable {
    public static final String TAG = "FragmentLibraryHome";

    private RecyclerView recycler;
    private TextView emptyText;
    private MainActivity activity;
    private CircularProgressBar progressBar;
    /**
     * Set by filterTracks; while it is true the list on screen is a search result, so the next
     * loadOnVisible reloads the full library and resets it.
     */
    private boolean reloadPending;
    private Handler handler = new Handler();
    private LibraryAdapter adapter;
    /**
     * List behind the current adapter; showTracks and onDestroy call clear() on it, which also
     * empties any other reference to the same list object.
     */
    private ArrayList<Song> tracks;

    AdRequest adRequest;
    private com.google.android.gms.ads.AdView adView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        emptyText = rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.regularTypeface);

        recycler = rootView.findViewById(R.id.list_datas);
        setupRecycler();

        progressBar = rootView.findViewById(R.id.progressBar1);
        // If the fragment is already visible when its views are ready, loading starts now;
        // otherwise it waits for loadOnVisible.
        if (isFragmentVisible()) loadOnVisible();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adRequest = new AdRequest.Builder().build();
        adView = view.findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void setupRecycler() {
        Drawable dr = activity.getResources().getDrawable(R.drawable.alpha_vertical_divider);
        recycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, dr));
        recycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
    }

    @Override
    public void loadOnVisible() {
        super.loadOnVisible();

        // a search result is shown, so the full list has to be loaded again
        if (!isLoaded() || reloadPending) {
            // Nothing loads until initViews has set activity; the flags are reset before the
            // fetch, so a second call during loading does not start another.
            if (activity != null) {
                setLoaded(true);
                reloadPending = false;
                loadTracks();
            }
        }
    }

    /**
     * If dataManager has no library list yet, it is loaded synchronously on the worker thread and
     * read again; prepareLibrarySongs then builds the list that goes to showTracks.
     */
    private void loadTracks() {
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ThreadPools.getInstance().getLoadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Song> songs = activity.dataManager.getLibrarySongs();
                if (songs == null) {
                    activity.dataManager.loadLibrarySongs(activity);
                    songs = activity.dataManager.getLibrarySongs();
                }

                final ArrayList<Song> result = activity.dataManager.prepareLibrarySongs(activity, songs);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showTracks(result);
                    }
                });
            }
        });
    }

    /**
     * Runs the search on the separate search executor without showing the spinner, and does
     * nothing until initViews has set activity and recycler.
     */
    public void filterTracks(final String query) {
        if (activity != null && recycler != null) {
            reloadPending = true;
            ThreadPools.getInstance().getSearchExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Song> result = activity.dataManager.searchLibrarySongs(query);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTracks(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Detaches the old adapter before its list is cleared, so the recycler is never left bound to
     * an emptied list.
     */
    private void showTracks(ArrayList<Song> result) {
        recycler.setAdapter(null);
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        tracks = result;

        if (tracks != null && tracks.size() > 0) {
            adapter = new LibraryAdapter(activity, tracks, activity.titleTypeface, activity.subtitleTypeface);
            recycler.setAdapter(adapter);
            adapter.setOnSongClickListener(new LibraryAdapter.OnSongClickListener() {
                @Override
                public void onSongClick(Song song) {
                    // The queue is the whole library from dataManager, even when the list on
                    // screen is a filtered search result.
                    activity.prepareToPlay();
                    activity.playSong(song, activity.dataManager.getLibrarySongs());
                }

                @Override
                public void onMenuClick(View button, Song song) {
                    activity.showSongMenu(button, song);
                }
            });
        }

        updateEmptyState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the empty text each time the fragment resumes.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (emptyText != null) {
            boolean hasTracks = tracks != null && tracks.size() > 0;
            emptyText.setVisibility(hasTracks ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        handler.removeCallbacksAndMessages(null);
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
    }

    @Override
    public void reload() {
        loadTracks();
    }
}
