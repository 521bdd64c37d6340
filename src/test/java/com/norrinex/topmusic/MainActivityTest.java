package com.norrinex.topmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3juices.searchengine.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import musicservice.MusicService;
import unnamed.ThreadPools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

/** The app's jobs, run through MainActivity against the music service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String TOP = "Sunrise Drive|The Coasters|Paper Hearts|Unknown artist|Iron Bridge|Stone Age Kids|"
            + "Loud Static|Unknown artist|Blue Hour|Miles Ahead|City Lines|MC Verse|";
    private final ThreadPools pools = ThreadPools.getInstance();
    private MusicService service;
    private String url;
    private MainActivity activity;
    private File music;

    @Before
    public void setUp() throws Exception {
        service = new MusicService("stubs/musicservice/catalog.tsv");
        url = "http://localhost:" + service.start(0);
        System.setProperty("music.service", url);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        music = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private void start(String... files) throws Exception {
        for (String file : files) new File(music, file).createNewFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what the executors and then the main looper have queued, three rounds. */
    private void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            pools.getLoadExecutor().submit(() -> {}).get();
            pools.getSearchExecutor().submit(() -> {}).get();
            pools.getDownloadExecutor().submit(() -> {}).get();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CountDownLatch block(ExecutorService executor) {
        CountDownLatch gate = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return gate;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A view of the Discover (0) or Library (1) screen. */
    private <T extends View> T view(int screen, int id) {
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(screen).findViewById(id);
    }

    private View topRow(int index, int id) {
        return ((ViewGroup) view(0, R.id.layout_top_list)).getChildAt(index).findViewById(id);
    }

    /** The text that a view and its visible children show. */
    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) text += text(child);
        }
        return text;
    }

    private void assertPlaying(String title) {
        assertEquals("Playing: " + title + "|", text(activity.findViewById(R.id.tv_now_playing)));
    }

    private void menu(View button, int item) {
        button.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The README's start: prints what Discover and then Library show. */
    @Test
    public void startShowsDiscoverThenLibrary() throws Exception {
        start();
        drain();
        System.out.println("Discover: " + text(activity.findViewById(R.id.container)));
        assertEquals("Ad|", text(view(0, R.id.adView)));
        click(R.id.tab_library);
        drain();
        System.out.println("Library: " + text(activity.findViewById(R.id.container)));
        assertEquals("No songs in the library|Ad|", text(activity.findViewById(R.id.container)));
    }

    // Discover

    @Test
    public void discoverShowsTopSongsWithArtworkGenresAndPlaylists() throws Exception {
        CountDownLatch gate = block(pools.getLoadExecutor());
        start();
        assertEquals(View.VISIBLE, view(0, R.id.progressBar1).getVisibility());
        gate.countDown();
        drain();
        assertEquals(TOP, text(view(0, R.id.layout_top_list)));
        assertEquals(32, ((ImageView) topRow(0, R.id.img_songs)).getDrawable().getIntrinsicWidth());
        assertEquals("Pop|Rock|Jazz|Hip Hop|", text(view(0, R.id.layout_categories)));
        assertEquals("Morning Mix|Late Night|Heavy|", text(view(0, R.id.recycler_playlist)));
    }

    @Test
    public void offlineKeepsContentAndNoSongsHidesIt() throws Exception {
        start();
        drain();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.btn_refresh);
        assertEquals("No internet connection|Refresh|", text(view(0, R.id.layout_result)));
        assertEquals(TOP, text(view(0, R.id.layout_top_list)));

        MusicService empty = new MusicService(File.createTempFile("catalog", ".tsv").getPath());
        System.setProperty("music.service", "http://localhost:" + empty.start(0));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(R.id.btn_refresh);
        drain();
        empty.stop();
        assertEquals("No songs|Refresh|", text(view(0, R.id.layout_result)));
        assertEquals(View.GONE, view(0, R.id.layout_content).getVisibility());
    }

    @Test
    public void refreshLoadsAgainUnlessTheSpinnerShows() throws Exception {
        System.setProperty("music.service", url + "/missing");
        CountDownLatch gate = block(pools.getLoadExecutor());
        start();
        click(R.id.btn_refresh);
        assertEquals(View.VISIBLE, view(0, R.id.progressBar1).getVisibility());
        gate.countDown();
        drain();
        assertEquals("No songs|Refresh|", text(view(0, R.id.layout_result)));
        System.setProperty("music.service", url);
        click(R.id.btn_refresh);
        drain();
        assertEquals(TOP, text(view(0, R.id.layout_top_list)));
    }

    @Test
    public void discoverRetriesWhenShownAgainAfterAFailedLoad() throws Exception {
        System.setProperty("music.service", url + "/missing");
        start();
        drain();
        System.setProperty("music.service", url);
        click(R.id.tab_library);
        click(R.id.tab_discover);
        drain();
        assertEquals(TOP, text(view(0, R.id.layout_top_list)));
    }

    // Library

    @Test
    public void libraryListsTheMusicFolderAndSearchesIt() throws Exception {
        start("Alpha - The Band.mp3", "beta.mp3", "notes.txt");
        CountDownLatch gate = block(pools.getLoadExecutor());
        click(R.id.tab_library);
        assertEquals(View.VISIBLE, view(1, R.id.progressBar1).getVisibility());
        gate.countDown();
        drain();
        assertEquals("Alpha|The Band|beta|Unknown artist|", text(view(1, R.id.list_datas)));
        ((EditText) activity.findViewById(R.id.et_search)).setText("BAND");
        drain();
        assertEquals("Alpha|The Band|", text(view(1, R.id.list_datas)));
        click(R.id.tab_discover);
        click(R.id.tab_library);
        drain();
        assertEquals("Alpha|The Band|beta|Unknown artist|", text(view(1, R.id.list_datas)));
    }

    @Test
    public void librarySongPlaysWithTheWholeLibraryAsQueue() throws Exception {
        start("Alpha - The Band.mp3", "beta.mp3");
        click(R.id.tab_library);
        ((EditText) activity.findViewById(R.id.et_search)).setText("alpha");
        drain();
        View row = ((ViewGroup) view(1, R.id.list_datas)).getChildAt(0);
        row.performClick();
        idle();
        assertPlaying("Alpha");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying("beta");
        row.findViewById(R.id.img_menu).performClick();
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    // What the rows open

    @Test
    public void discoverSongPlaysWithTheResultAsQueue() throws Exception {
        start();
        drain();
        ((View) topRow(1, R.id.layout_root)).performClick();
        idle();
        assertPlaying("Paper Hearts");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying("No Cover Here");
    }

    @Test
    public void songMenuMarksAndUnmarksAFavourite() throws Exception {
        start();
        drain();
        menu(topRow(0, R.id.img_menu), R.string.title_favorite);
        assertEquals(View.VISIBLE, topRow(0, R.id.img_favorite).getVisibility());
        menu(topRow(0, R.id.img_menu), R.string.title_favorite);
        assertEquals(View.INVISIBLE, topRow(0, R.id.img_favorite).getVisibility());
    }

    @Test
    public void downloadShowsProgressThenTheSongIsInTheLibrary() throws Exception {
        start();
        drain();
        CountDownLatch gate = block(pools.getDownloadExecutor());
        menu(topRow(0, R.id.img_menu), R.string.title_download);
        assertEquals(View.VISIBLE, topRow(0, R.id.img_status_download).getVisibility());
        assertEquals(View.INVISIBLE, topRow(0, R.id.img_menu).getVisibility());
        gate.countDown();
        drain();
        assertEquals(View.INVISIBLE, topRow(0, R.id.img_status_download).getVisibility());
        // the service has no audio for City Lines
        menu(topRow(5, R.id.img_menu), R.string.title_download);
        drain();
        assertEquals(View.VISIBLE, topRow(5, R.id.img_menu).getVisibility());
        click(R.id.tab_library);
        drain();
        assertEquals("Sunrise Drive|The Coasters|", text(view(1, R.id.list_datas)));
        assertEquals(1, music.list().length);
    }

    @Test
    public void headerGenreAndPlaylistOpenTheirSongLists() throws Exception {
        start();
        drain();
        click(R.id.layout_header_toplist);
        drain();
        assertEquals(10, songList().getAdapter().getItemCount());
        ((ViewGroup) view(0, R.id.layout_categories)).getChildAt(1).performClick();
        drain();
        assertEquals("Iron Bridge|Stone Age Kids|Loud Static|<unknown>|Night Train|Stone Age Kids|", text(songList()));
        ((ViewGroup) view(0, R.id.recycler_playlist)).getChildAt(1).performClick();
        drain();
        songList().getChildAt(0).performClick();
        idle();
        assertPlaying("Late Set");
    }

    private RecyclerView songList() {
        return (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }
}
