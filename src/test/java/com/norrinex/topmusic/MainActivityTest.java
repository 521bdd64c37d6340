/*
 * Robolectric tests that run the whole activity against a local music service built from a catalog
 * file, whose address reaches the app through the music.service system property. Background work
 * is made deterministic by draining: each executor finishes the tasks queued on it, then the main
 * looper runs the results they posted. block holds an executor shut behind a latch, so a test can
 * see the loading state before letting the work go on. Screens are compared as the text of their
 * visible views joined with |.
 */
package com.norrinex.topmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3juices.searchengine.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import musicservice.MusicService;
import unnamed.ThreadPools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected text of a fully loaded Discover screen, in view order: top songs with their
     * artists, then playlists, genres and the ad.
     */
    private static final String DISCOVER = "Top songs ›|Sunrise|Coasters|Hearts|Unknown artist|Bridge|Stones|Static|Unknown artist|"
            + "Blue|Miles|City|Verse|Playlists|Morning|Night|Heavy|Genres|Pop|Rock|Jazz|Hip Hop|Ad|";
    private final ThreadPools pools = ThreadPools.getInstance();
    private MusicService service;
    private String url;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        service = new MusicService("stubs/musicservice/catalog.tsv");
        // Port 0 lets the system pick a free port, and the returned value forms the base URL.
        url = "http://localhost:" + service.start(0);
        // Points MusicApi at this test's service.
        System.setProperty("music.service", url);
        // Every source reports a 1000 ms duration with no preparation delay, so a song finishes
        // after one simulated second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // The property still names the stopped service until the next setUp replaces it.
        service.stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void drain() throws Exception {
        // Three rounds, because UI work run in one round can queue new background tasks, such as a
        // reload after a download. Each submit(...).get() waits for everything queued earlier on
        // that single-thread executor.
        for (int i = 0; i < 3; i++) {
            pools.getLoadExecutor().submit(() -> {}).get();
            pools.getSearchExecutor().submit(() -> {}).get();
            pools.getDownloadExecutor().submit(() -> {}).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static CountDownLatch block(ExecutorService executor) {
        CountDownLatch gate = new CountDownLatch(1);
        // The blocking task holds the executor's only thread until countDown, or one minute at
        // most, so later work waits behind it.
        executor.submit(() -> gate.await(1, TimeUnit.MINUTES));
        return gate;
    }

    private void tap(View view) {
        view.performClick();
        // Runs any work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private View screen(int index) {
        // Index 0 is Discover and 1 is Library, in the order MainActivity adds them.
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(index);
    }

    private View row(int screen, int list, int index) {
        return ((ViewGroup) screen(screen).findViewById(list)).getChildAt(index);
    }

    private static String text(View view) {
        // Walks the views depth-first and skips a hidden view together with its children. Example:
        // a visible TextView showing Alpha contributes "Alpha|".
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) text += text(child);
        }
        return text;
    }

    /** Whether a row shows its menu, download progress and favourite mark. */
    private static String icons(View row) {
        String icons = "";
        for (int id : new int[] {R.id.img_menu, R.id.img_status_download, R.id.img_favorite}) {
            // Example: "+-+" means the menu is shown, there is no download progress, and the
            // favourite mark is shown.
            icons += row.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return icons;
    }

    private void assertPlaying(String title, String next) {
        assertEquals("Playing: " + title + "|", text(activity.findViewById(R.id.tv_now_playing)));
        // One simulated second covers the 1000 ms duration, so the completion listener has started
        // the next song in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Playing: " + next + "|", text(activity.findViewById(R.id.tv_now_playing)));
    }

    private void menu(View row, int item) {
        tap(row.findViewById(R.id.img_menu));
        // Invokes the item by id, as tapping it would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private ViewGroup songList() {
        // The dialog's view is the RecyclerView that showSongList built.
        return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void discoverRetriesRefreshesAndKeepsContentOffline() throws Exception {
        // A path that doesn't exist makes every request fail, so loads return null.
        System.setProperty("music.service", url + "/missing");
        CountDownLatch gate = block(pools.getLoadExecutor());
        start();
        tap(R.id.btn_refresh);
        // The progress bar stays up while the load executor is blocked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        gate.countDown();
        drain();
        assertEquals("No songs|Refresh|Ad|", text(screen(0)));
        // shown again after a failed load, it loads again
        System.setProperty("music.service", url);
        tap(R.id.tab_library);
        drain();
        // The library is empty because the music folder has no files yet.
        assertEquals("No songs in the library|Ad|", text(screen(1)));
        tap(R.id.tab_discover);
        drain();
        // With the service reachable again, showing Discover loads it in full.
        assertEquals(DISCOVER, text(screen(0)));

        // a load that gives no songs hides the content; the refresh button loads again
        System.setProperty("music.service", url + "/missing");
        tap(R.id.btn_refresh);
        drain();
        assertEquals("No songs|Refresh|Ad|", text(screen(0)));
        System.setProperty("music.service", url);
        tap(R.id.btn_refresh);
        drain();
        // offline, the content stays
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(R.id.btn_refresh);
        // The offline message appears above the content, which stays.
        assertEquals("No internet connection|Refresh|" + DISCOVER, text(screen(0)));
    }

    @Test
    public void libraryListsSearchesAndPlaysTheMusicFolder() throws Exception {
        start();
        File music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Only the two .mp3 files enter the library, one named with an artist and one without.
        for (String name : new String[] {"Alpha - Band.mp3", "beta.mp3", "notes.txt"}) new File(music, name).createNewFile();
        CountDownLatch gate = block(pools.getLoadExecutor());
        tap(R.id.tab_library);
        // The load executor is blocked, so the Library screen is still loading.
        assertEquals(View.VISIBLE, screen(1).findViewById(R.id.progressBar1).getVisibility());
        gate.countDown();
        drain();
        assertEquals("Alpha|Band|beta|Unknown artist|Ad|", text(screen(1)));
        TextView search = activity.findViewById(R.id.et_search);
        search.setText("BAND");
        // Fires the editor action listener that MainActivity set, which filters the Library
        // screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        drain();
        assertEquals("Alpha|Band|Ad|", text(screen(1)));
        // the whole library is the queue
        tap(row(1, R.id.list_datas, 0));
        // beta follows Alpha even though the filter hid it.
        assertPlaying("Alpha", "beta");
        menu(row(1, R.id.list_datas, 0), R.string.title_favorite);
        // A local song offers no download, so the menu has only the favourite item.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        tap(R.id.tab_discover);
        tap(R.id.tab_library);
        drain();
        // Leaving and returning reloads the library, so the filter no longer applies.
        assertEquals("Alpha|Band|beta|Unknown artist|Ad|", text(screen(1)));
    }

    /** The README's start: prints what Discover and, at the end, Library show. */
    @Test
    public void startShowsDiscoverWhoseRowsPlayMarkDownloadAndOpenSongLists() throws Exception {
        start();
        drain();
        System.out.println("Discover: " + text(screen(0)));
        assertEquals(32, ((ImageView) screen(0).findViewById(R.id.img_songs)).getDrawable().getIntrinsicWidth());
        View row = row(0, R.id.layout_top_list, 1);
        tap(row);
        // Playing from a Discover row queues the top list, so Cover follows Hearts.
        assertPlaying("Hearts", "Cover");
        menu(row, R.string.title_favorite);
        // The favourite mark appears after the first toggle and goes after the second.
        assertEquals("+-+", icons(row));
        menu(row, R.string.title_favorite);
        assertEquals("+--", icons(row));
        CountDownLatch gate = block(pools.getDownloadExecutor());
        menu(row, R.string.title_download);
        // While the download executor is blocked, the row hides its menu and shows progress.
        assertEquals("-+-", icons(row));
        gate.countDown();
        // the service has no audio for City
        menu(row(0, R.id.layout_top_list, 5), R.string.title_download);
        drain();
        // Both rows are back to the menu only, because each download cleared its flag whether it
        // worked or not.
        assertEquals("+--+--", icons(row) + icons(row(0, R.id.layout_top_list, 5)));

        tap(R.id.layout_header_toplist);
        assertEquals("Cover|Lena|", text(songList().getChildAt(2)));
        tap(row(0, R.id.layout_categories, 1));
        drain();
        // The song without an artist shows the adapter's title_unknown text.
        assertEquals("Bridge|Stones|Static|<unknown>|Train|Stones|", text(songList()));
        tap(row(0, R.id.recycler_playlist, 1));
        tap(songList().getChildAt(0));
        // The dialog list is the queue, so Train follows Late.
        assertPlaying("Late", "Train");

        tap(R.id.tab_library);
        drain();
        System.out.println("Library: " + text(screen(1)));
        // Only Hearts reached the library; the failed download of City left no file.
        assertEquals("Hearts|Unknown artist|Ad|", text(screen(1)));
    }
}
