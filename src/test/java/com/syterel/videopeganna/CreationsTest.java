/*
 * Robolectric tests of the start screen, of MainActivity's video, audio and photo tabs, of the
 * gallery and of the app-list adapters, on media made with ffmpeg in each test's own storage.
 * setUp resets the device, FileProvider's cached roots and the shared Utils gallery lists, so each
 * test sees only its own files. The tests tap views, list rows and dialog buttons, idling the main
 * looper between steps. They read the results from started intents, the latest dialog and toast,
 * and the files left on disk. The static helpers at the end carry out these repeated steps.
 */
package com.syterel.videopeganna;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.animation.Animation;
import android.widget.*;

import com.syterel.videopeganna.Adapter.AppList_Adapter;
import com.syterel.videopeganna.Adapter.AppList_AdapterBack;
import com.syterel.videopeganna.SplashExit.MainsplshActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the creations screen (MainActivity) with its tabs, and the gallery, on files the
 * tests make. The gallery's pick for MergeVideoActivity is MergeVideoTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.setUpDevice();
        // FileProvider keeps the storage root of its first use; every test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fresh process starts with empty lists.
        Utils.VIDEOGALLARY.clear();
        Utils.AUDIOGALLARY.clear();
        Utils.IMAGEGALLARY.clear();
    }

    @Test
    public void startScreenOpensGalleryAndCreationsBackReturns() {
        // setup() takes the activity through create, start and resume, so its button responds to
        // clicks.
        Activity start = Robolectric.buildActivity(MainsplshActivity.class).setup().get();
        start.findViewById(R.id.btnStart).performClick();
        // opened reads the next intent the activity started and gives its target class.
        assertEquals(GallaryActivity.class.getName(), opened(start));
        assertTrue(start.isFinishing());
        // The creations screen is opened directly, so pressing back from it is tested alone.
        MainActivity creations = creations();
        creations.onBackPressed();
        assertEquals(MainsplshActivity.class.getName(), opened(creations));
        assertTrue(creations.isFinishing());
    }

    @Test
    public void creationsMakesFoldersAndListsThemUnlessRefused() {
        video("clip.mp4");
        make("Audios", "song.mp3", "sine=duration=1");
        File images = new File(Utils.rootpath + "/VEditor/Images");
        MainActivity creations = creations();
        assertTrue(images.isDirectory());
        ListView videos = creations.findViewById(R.id.video_list), audios = creations.findViewById(R.id.audio_list);
        // Each list's row count and its first title are joined into one string. Titles drop the
        // extension: clip.mp4 shows as clip.
        assertEquals("1 clip 1 song", videos.getChildCount() + " " + text(videos.getChildAt(0), R.id.txtAudioTitle) + " "
                + audios.getChildCount() + " " + text(audios.getChildAt(0), R.id.txtAudioTitle));
        GridView grid = tab(creations, 2);
        assertEquals(2, ((ViewPager) creations.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(0, grid.getCount());
        // With no images, the photo page shows its empty-state card.
        assertTrue(((View) grid.getParent()).findViewById(R.id.cv_wc_screen).isShown());

        // With storage writes refused, a new creations screen asks again. The lists are cleared
        // first, so any row listed would come from this screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.VIDEOGALLARY.clear();
        Utils.AUDIOGALLARY.clear();
        creations = creations();
        ShadowActivity.PermissionsRequest asked = shadowOf(creations).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, given for both of the requested permissions.
        creations.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        TestMedia.idle();
        StringBuilder texts = new StringBuilder();
        // collectTexts gathers the text of every view in the window, so the message is found
        // wherever it shows.
        LauncherTest.collectTexts(creations.getWindow().getDecorView(), texts);
        assertTrue(texts.toString().contains(creations.getString(R.string.permissions_not_granted)));
        // Neither list gets a row once the permissions are refused.
        assertEquals(0, ((ListView) creations.findViewById(R.id.video_list)).getCount()
                + ((ListView) creations.findViewById(R.id.audio_list)).getCount());
    }

    @Test
    public void videosTab() throws Exception {
        String clip = video("clip.mp4");
        MainActivity creations = creations();
        ListView list = creations.findViewById(R.id.video_list);
        View row = list.getChildAt(0);
        // The row shows the name without extension, the length through milliSecondsToTimer, and
        // the size in whole KB by integer division.
        assertEquals("clip " + Utils.milliSecondsToTimer(millis(clip)) + " " + new File(clip).length() / 1024 + " KB",
                text(row, R.id.txtAudioTitle) + " " + text(row, R.id.textDURATION) + " " + text(row, R.id.txtSize));
        // The thumbnail is loaded into the row's icon through Glide.
        assertTrue(TestMedia.glideLoaded(row.findViewById(R.id.imgIconVideo)));

        menu(list, R.id.b1);
        Intent play = started(creations);
        assertEquals(Intent.ACTION_VIEW + " " + clip + " video/*", play.getAction() + " " + play.getData() + " " + play.getType());
        // shared unwraps the chooser intent; the stream it carries opens to as many bytes as the
        // file has.
        menu(list, R.id.b4);
        try (ParcelFileDescriptor shared = creations.getContentResolver().openFileDescriptor(
                shared(creations).getParcelableExtra(Intent.EXTRA_STREAM), "r")) {
            assertEquals(new File(clip).length(), shared.getStatSize());
        }
        // The b6 button only closes the menu dialog.
        menu(list, R.id.b6);
        assertFalse(dialog().isShowing());
        menu(list, R.id.b3);
        // An empty name is refused and the file keeps its path.
        rename("");
        assertTrue(new File(clip).exists());
        menu(list, R.id.b3);
        // The new name gets .mp4 added and replaces the only entry in VIDEOGALLARY.
        rename("a_clip_renamed_with_a_long_name");
        clip = Utils.rootpath + "/VEditor/Videos/a_clip_renamed_with_a_long_name.mp4";
        assertEquals(asList(clip), Utils.VIDEOGALLARY);
        // The row cuts long titles to 19 characters plus two dots: a_clip_renamed_with is 19
        // characters.
        assertEquals("a_clip_renamed_with..", text(list.getChildAt(0), R.id.txtAudioTitle));
        menu(list, R.id.b2);
        // Edit hands the path on as videofilename and finishes the creations screen.
        assertEquals(EditorActivity.class.getName() + " " + clip, edits(creations));
        assertTrue(creations.isFinishing());

        // No outside player: the in-app one opens.
        shadowOf(creations.getApplication()).checkActivities(true);
        menu(list, R.id.b1);
        Dialog player = dialog();
        assertEquals("a_clip_renamed_with_...", text(player, R.id.txtAudioTitle));
        VideoView view = player.findViewById(R.id.vvVideo);
        assertEquals(clip, shadowOf(view).getVideoURIString());
        // The shadow VideoView has no length of its own, so the clip's length is set before the
        // updater reads it.
        shadowOf(view).setDuration((int) millis(clip));
        // 100 ms lets the updater post its first time and duration texts.
        later(100);
        assertEquals("0:00 " + Utils.milliSecondsToTimer(millis(clip)),
                text(player, R.id.txtTime) + " " + text(player, R.id.txtDuration));
        // The player starts playing when it opens, so the first tap pauses and the second resumes.
        click(player, R.id.btnPlay);
        assertFalse(view.isPlaying());
        click(player, R.id.btnPlay);
        assertTrue(view.isPlaying());
        SeekBar bar = player.findViewById(R.id.seekBarVideo);
        // The seek bar works in milliseconds: its progress becomes the view's position and the
        // shown time.
        TestMedia.seek(bar, bar.getMax() / 2);
        later(100);
        assertEquals(Utils.milliSecondsToTimer(bar.getProgress()), text(player, R.id.txtTime));
        assertEquals(bar.getProgress(), view.getCurrentPosition());
        // Edit from the player opens the editor with the same path and closes the player, whose
        // updater must stop too.
        click(player, R.id.imgEdit);
        assertEquals(EditorActivity.class.getName() + " " + clip, edits(creations));
        assertFalse(player.isShowing());
        assertStopped(player);
        menu(list, R.id.b1);
        player = dialog();
        // Deleting from the player asks first. Yes removes the file, the player stops, and the
        // list is left empty.
        click(player, R.id.btndeleteaudio);
        yes();
        assertStopped(player);
        assertFalse(new File(clip).exists());
        assertEquals(0, list.getAdapter().getCount());

        // Without videos the empty-state card shows and opens the gallery.
        creations = creations();
        // A new screen is built, since the old one's list was emptied by the delete.
        View card = ((View) creations.findViewById(R.id.video_list).getParent()).findViewById(R.id.cv_wc_screen);
        assertTrue(card.isShown());
        card.performClick();
        assertEquals(GallaryActivity.class.getName(), opened(creations));
    }

    @Test
    public void audioRowsAndPlayer() {
        // The long name checks title cutting: 19 characters plus .. in the row, and 20 plus ...
        // and the extension in the player.
        String song = make("Audios", "a_rather_long_song_title_here.mp3", "sine=duration=5");
        // 13 s of wav passes one megabyte, so its size shows in MB rather than KB.
        String big = make("Audios", "big.wav", "sine=duration=13");
        // For this 5 ms file the expected size text is Unknown.
        String tiny = make("Audios", "tiny.wav", "sine=duration=0.005");
        Application app = RuntimeEnvironment.getApplication();
        // The player is fed the provider uri, so the media info is registered under that uri with
        // the song's real length.
        Uri uri = FileProvider.getUriForFile(app, "com.syterel.videopeganna.provider", new File(song));
        long length = millis(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo((int) length, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity creations = creations();
        ListView list = creations.findViewById(R.id.audio_list);
        int at = Utils.AUDIOGALLARY.indexOf(song);
        View row = list.getChildAt(at);
        assertEquals("a_rather_long_song_.. " + new File(song).length() / 1024 + " KB 1 MB Unknown",
                text(row, R.id.txtAudioTitle) + " " + text(row, R.id.txtSize) + " "
                        + text(list.getChildAt(Utils.AUDIOGALLARY.indexOf(big)), R.id.txtSize) + " "
                        + text(list.getChildAt(Utils.AUDIOGALLARY.indexOf(tiny)), R.id.txtSize));

        list.performItemClick(row, at, at);
        Dialog dialog = dialog();
        MediaPlayer player = players.get(0);
        assertEquals("a_rather_long_song_t...mp3", text(dialog, R.id.txtAudioTitle));
        // After 1 s of looper time the elapsed time shows 0:01.
        later(1000);
        assertEquals("0:01", text(dialog, R.id.txttime));
        // A tap on the time switches it to time remaining. 2 s into the 5 s song that is -(length
        // - 2000), shown as -0:03.
        click(dialog, R.id.txttime);
        later(1000);
        assertEquals("-" + Utils.milliSecondsToTimer(length - 2000), text(dialog, R.id.txttime));
        click(dialog, R.id.btnplay);
        assertFalse(player.isPlaying());
        click(dialog, R.id.btnplay);
        assertTrue(player.isPlaying());
        SeekBar bar = dialog.findViewById(R.id.seekBarAudio);
        TestMedia.seek(bar, bar.getMax() / 2);
        assertEquals(bar.getProgress(), player.getCurrentPosition());
        // Back closes the dialog and releases the player; END is the state a released MediaPlayer
        // is in.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isPlaying() || dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        list.performItemClick(row, at, at);
        // Unlike the video player, audio delete has no confirmation. The second player is released
        // and 2 of the 3 rows remain.
        click(dialog(), R.id.btndeleteaudio);
        assertFalse(new File(song).exists() || dialog().isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void photoGridPreviewAndDelete() throws Exception {
        String png = make("Images", "a_long_picture_name_here.png", "testsrc=size=160x120", "-frames:v", "1");
        make("Images", "moving.gif", "testsrc=size=80x60:rate=5:duration=1");
        // deletes is static, so it is cleared here to hold only this test's calls.
        Store.deletes.clear();
        // Registers Store under the media store authority, so the app's delete reaches it.
        Robolectric.buildContentProvider(Store.class).create(MediaStore.AUTHORITY);
        MainActivity creations = creations();
        GridView grid = tab(creations, 2);
        // Index 1 of the grid is checked for a Glide-loaded thumbnail.
        assertTrue(TestMedia.glideLoaded(grid.getChildAt(1).findViewById(R.id.image)));

        int at = Utils.IMAGEGALLARY.indexOf(png);
        grid.performItemClick(grid.getChildAt(at), at, at);
        Dialog preview = dialog();
        assertEquals("a_long_picture_name_...", text(preview, R.id.txtImageTitle));
        ImageView zoom = preview.findViewById(R.id.imgView);
        assertTrue(zoom.isShown() && zoom.getDrawable() != null);
        float[] fit = new float[9], zoomed = new float[9];
        // Idling lets layout fit the image first, so fit holds the starting scale.
        TestMedia.idle();
        zoom.getImageMatrix().getValues(fit);
        // The fingers start 200 px apart and move to 300 and then 450. The expected scale of 1.5
        // is 450 / 300.
        pinch(zoom, 200, 300, 450);
        zoom.getImageMatrix().getValues(zoomed);
        // The tolerance of 0.01 allows for rounding in the matrix values.
        assertEquals(1.5 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01);
        assertFalse(preview.findViewById(R.id.imgViewgif).isShown());
        click(preview, R.id.btndeleteImage);
        // The delete goes through the media store by the file's _data path, and also removes the
        // file and closes the preview.
        assertEquals(asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? [" + png + "]"),
                Store.deletes);
        assertFalse(new File(png).exists() || preview.isShowing());
        grid = creations.findViewById(R.id.gridView2);
        assertEquals(1, grid.getAdapter().getCount());

        TestMedia.idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A gif opens in the gif view while the still image view stays hidden, and Glide loads it.
        ImageView moving = dialog().findViewById(R.id.imgViewgif);
        assertTrue(moving.isShown() && !dialog().findViewById(R.id.imgView).isShown());
        assertTrue(TestMedia.glideLoaded(moving));
    }

    @Test
    public void sharesUseTheProviderUnplayableAudioToastsAndEachPlayerStartsAfresh() throws Exception {
        String clip = video("clip.mp4");
        String song = make("Audios", "song.mp3", "sine=duration=3");
        String damaged = Utils.rootpath + "/VEditor/Audios/damaged.mp3";
        // Three arbitrary bytes make an mp3 the player cannot load.
        java.nio.file.Files.write(new File(damaged).toPath(), new byte[]{1, 2, 3});
        String png = make("Images", "picture.png", "testsrc=size=160x120", "-frames:v", "1");
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = FileProvider.getUriForFile(app, "com.syterel.videopeganna.provider", new File(song));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity creations = creations();
        ListView videos = creations.findViewById(R.id.video_list);
        videos.getChildAt(0).findViewById(R.id.imgIconshare).performClick();
        assertSharesFile(creations, clip);

        ListView audios = creations.findViewById(R.id.audio_list);
        int at = Utils.AUDIOGALLARY.indexOf(song), bad = Utils.AUDIOGALLARY.indexOf(damaged);
        audios.getChildAt(at).findViewById(R.id.imgIconshare).performClick();
        assertSharesFile(creations, song);
        // The unreadable audio gives a toast instead of a player dialog.
        audios.performItemClick(audios.getChildAt(bad), bad, bad);
        assertEquals(creations.getString(R.string.error_audio_load_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        // One tap pauses each player in turn, whatever taps the one before it had.
        for (int turn = 0; turn < 2; turn++) {
            audios.performItemClick(audios.getChildAt(at), at, at);
            click(dialog(), R.id.btnplay);
            // The newest player is the one just made for this turn.
            assertFalse(players.get(players.size() - 1).isPlaying());
            dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        GridView grid = tab(creations, 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(dialog(), R.id.imgShare);
        assertSharesFile(creations, png);
        // No outside player: the in-app one.
        shadowOf(app).checkActivities(true);
        for (int turn = 0; turn < 2; turn++) {
            menu(videos, R.id.b1);
            click(dialog(), R.id.btnPlay);
            assertFalse(((VideoView) dialog().findViewById(R.id.vvVideo)).isPlaying());
            dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertStopped(dialog());
        }
    }

    /** A closed player's updater no longer sets its time. */
    static void assertStopped(Dialog player) {
        String shown = text(player, R.id.txtTime);
        ((VideoView) player.findViewById(R.id.vvVideo)).seekTo(61000);
        later(300);
        assertEquals(shown, text(player, R.id.txtTime));
    }

    @Test
    public void rowsTheRetrieverFailsOnShowTheirOwnFile() throws Exception {
        video("clip.mp4");
        MainActivity creations = creations();
        ListView list = creations.findViewById(R.id.video_list);
        // An unreadable file, then a damaged one, takes over the row of the file just deleted.
        String[] names = {"unreadable", "damaged"};
        // The retriever throws IllegalArgumentException for the first file and a plain
        // RuntimeException for the second, and each row must still show its file.
        RuntimeException[] thrown = {new IllegalArgumentException(), new RuntimeException()};
        for (int i = 0; i < 2; i++) {
            String bad = Utils.rootpath + "/VEditor/Videos/" + names[i] + ".mp4";
            java.nio.file.Files.write(new File(bad).toPath(), new byte[]{1, 2, 3});
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), thrown[i]);
            // Deleting row 0 with b5 and confirming lets the bad file, sorted in after it, take
            // row 0.
            menu(list, R.id.b5);
            yes();
            View row = list.getChildAt(0);
            // The title is the name, the duration text is empty, hence the two spaces, and the
            // size is Unknown.
            assertEquals(names[i] + "  Unknown", text(row, R.id.txtAudioTitle) + " "
                    + text(row, R.id.textDURATION) + " " + text(row, R.id.txtSize));
            row.findViewById(R.id.imgIconshare).performClick();
            assertSharesFile(creations, bad);
        }
    }

    /** The shared stream is a uri of the app's provider that opens to the file's bytes. */
    static void assertSharesFile(Activity activity, String path) throws Exception {
        Uri stream = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.syterel.videopeganna.provider", stream.getScheme() + "://" + stream.getAuthority());
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
    }

    /** Two fingers put down the first span apart around the view's middle, moved through the others. */
    static void pinch(View view, float... spans) {
        // Pointer ids 0 and 1 stay fixed for both fingers in every event.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Puts the second finger's index, 1, into the action bits for its down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // spans.length + 2 events are sent: down for one finger, down for the second, one move per
        // span, and up for the second.
        for (int step = 0; step <= spans.length + 1; step++) {
            // The index is clamped, so steps 0 and 1 use spans[0] and the last step reuses the
            // last span.
            float span = spans[Math.max(0, Math.min(step - 1, spans.length - 1))];
            for (int finger = 0; finger < 2; finger++) {
                // The fingers sit on the view's middle row, half a span to each side of its
                // center.
                at[finger].x = view.getWidth() / 2f + (finger - 0.5f) * span;
                at[finger].y = view.getHeight() / 2f;
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step > spans.length ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            // Event times are 20 ms apart, and the first down has only one pointer.
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, step == 0 ? 1 : 2, ids, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void galleryListsMediaStoreVideosAndOpensThePickInTheEditor() throws Exception {
        String newer = TestMedia.makeClip("newer.mp4", "160x120", 10, 1, false);
        String older = TestMedia.makeClip("older.mp4", "160x120", 10, 1, false);
        // The two clips are registered in this order; the grid lists newer first, and tapping
        // index 1 picks older.
        TestMedia.mediaStore(newer, older);
        Activity gallery = Robolectric.setupActivity(GallaryActivity.class);
        GridView grid = gallery.findViewById(R.id.gridGallary);
        assertEquals("newer.mp4 older.mp4", text(grid.getChildAt(0), R.id.txtName) + " " + text(grid.getChildAt(1), R.id.txtName));
        assertTrue(TestMedia.glideLoaded(grid.getChildAt(1).findViewById(R.id.imgThumb)));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(EditorActivity.class.getName() + " " + older, edits(gallery));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void appListAdaptersBindRows() throws Exception {
        String logo = make("Images", "logo.png", "testsrc=size=64x64", "-frames:v", "1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        // Each list holds one entry, so each adapter binds exactly one row.
        ArrayList<String> items = new ArrayList<>(asList("app")), logos = new ArrayList<>(asList(logo)),
                titles = new ArrayList<>(asList("Some App"));
        for (BaseAdapter adapter : new BaseAdapter[]{new AppList_Adapter(host, items, logos, titles),
                new AppList_AdapterBack(host, items, logos, titles)}) {
            list.setAdapter(adapter);
            TestMedia.idle();
            View row = list.getChildAt(0);
            assertEquals("Some App", text(row, R.id.txtname));
            assertTrue(TestMedia.glideLoaded(row.findViewById(R.id.imglogo)));
        }
        // After the loop the list holds AppList_AdapterBack's row; its install text blinks with an
        // animation that repeats without end.
        Animation blink = list.getChildAt(0).findViewById(R.id.txtInstall).getAnimation();
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
    }

    @Test
    public void timerTexts() {
        // 999 ms is cut down to 0:00. 3665000 ms is 1 h 1 min 5 s, so hours appear only when there
        // are any.
        assertEquals("0:00", Utils.milliSecondsToTimer(999));
        assertEquals("1:05", Utils.milliSecondsToTimer(65000));
        assertEquals("1:01:05", Utils.milliSecondsToTimer(3665000));
        // 30000 - 180000 is -150000 ms, shown as -2:30.
        assertEquals("-2:30", Utils.milliSecondsToTimerReverse(30000 - 180000));
        assertEquals("-1:00:00", Utils.milliSecondsToTimerReverse(-3600000));
    }

    static MainActivity creations() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent shared(Activity activity) {
        // The started intent is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        return started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String opened(Activity activity) {
        return started(activity).getComponent().getClassName();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The screen the activity opened, and the video it handed on. */
    static String edits(Activity activity) {
        Intent intent = started(activity);
        // The video is handed on in the videofilename extra.
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("videofilename");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the tab; gives the photo grid once its page exists. */
    static GridView tab(MainActivity creations, int index) {
        ((ViewGroup) ((ViewGroup) creations.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
        // A second of looper time lets the tab switch and its page settle before the grid is
        // looked up.
        later(1000);
        return creations.findViewById(R.id.gridView2);
    }

    /** Taps the first row of the list, then the given button of its menu. */
    static void menu(ListView list, int button) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        dialog().findViewById(button).performClick();
        TestMedia.idle();
    }

    static void rename(String name) {
        ((TextView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        yes();
    }

    static void yes() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
    }

    static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static long millis(String path) {
        // The duration comes in seconds and is rounded to whole milliseconds.
        return Math.round(TestMedia.duration(path) * 1000);
    }

    /** A 2-second clip moved into VEditor/Videos and registered there. */
    static String video(String name) {
        File file = new File(Utils.rootpath + "/VEditor/Videos/" + name);
        file.getParentFile().mkdirs();
        // The clip is made elsewhere and moved into VEditor/Videos, where the creations screen
        // looks.
        new File(TestMedia.makeClip(name, "160x120", 10, 2, true)).renameTo(file);
        TestMedia.register(file.getPath());
        return file.getPath();
    }

    /** Makes VEditor/dir/name with ffmpeg from a lavfi source. */
    static String make(String dir, String name, String... source) {
        String path = Utils.rootpath + "/VEditor/" + dir + "/" + name;
        new File(path).getParentFile().mkdirs();
        // -v error keeps ffmpeg quiet, -y overwrites, and lavfi makes the input from the given
        // filter.
        List<String> cmd = new ArrayList<>(asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i"));
        cmd.addAll(asList(source));
        cmd.add(path);
        TestMedia.run(cmd.toArray(new String[0]));
        return path;
    }

    /** TestMedia's media store stand-in, noting its deletes. */
    public static class Store extends TestMedia.MediaRows {
        static final List<String> deletes = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deletes.add(uri + " " + selection + " " + Arrays.toString(args));
            // Reports one row deleted without keeping any rows itself.
            return 1;
        }
    }
}
