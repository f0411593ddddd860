package com.syterel.videopeganna;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: clips made by Debian's ffmpeg, the device's media shadows told the clips' real
 * values, ffprobe for the results, and AsyncTasks run at once on the calling thread.
 */
final class TestMedia {

    private TestMedia() {
    }

    /** Grants storage, runs AsyncTasks at once, and sets Utils.rootpath as the app does; no VEditor folder yet. */
    static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Utils.rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Makes a clip of testsrc (with a sine tone when sound) on external storage and registers it. */
    static String makeClip(String name, String size, int rate, double seconds, boolean sound) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        String path = new File(dir, name).getAbsolutePath();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=" + size + ":rate=" + rate + ":duration=" + seconds));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds));
        }
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", path));
        run(cmd.toArray(new String[0]));
        register(path);
        return path;
    }

    /** Tells the media shadows the clip's real duration, size and first frame. */
    static void register(String path) {
        long millis = Math.round(duration(path) * 1000);
        String[] size = probe(path, "stream=width,height", "v:0").split("\n");
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        Bitmap frame = frame(path, 0);
        for (long time : new long[]{-1, 0, 1}) {
            ShadowMediaMetadataRetriever.addFrame(source, time, frame);
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) millis, 0));
    }

    /** The clip's frame at the given second, decoded by ffmpeg. */
    static Bitmap frame(String path, double second) {
        File png = new File(path + "." + second + ".png");
        run("ffmpeg", "-v", "error", "-y", "-ss", "" + second, "-i", path, "-frames:v", "1", png.getAbsolutePath());
        try {
            // From bytes: decodeFile fails under native graphics on Java 17 (FileDescriptor access).
            byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            png.delete();
        }
    }

    static double duration(String path) {
        return Double.parseDouble(probe(path, "format=duration", null));
    }

    /** ffprobe's values for the entries, one a line; streams chosen by select when not null. */
    static String probe(String path, String entries, String select) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (select != null) {
            cmd.addAll(Arrays.asList("-select_streams", select));
        }
        cmd.addAll(Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", path));
        return run(cmd.toArray(new String[0])).trim();
    }

    static String run(String... cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", cmd) + "\n" + out);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent a tool screen gets: EditorActivity opened on the video, its grid tile tapped. */
    static Intent editorTool(String video, int position) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", video)).setup().get();
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, position, position);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Stands in for the MediaStore: every query gets the paths as its DATA column. */
    static void mediaStore(String... paths) {
        MediaRows.paths = paths;
        Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
    }

    public static class MediaRows extends ContentProvider {
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A finger put down at the first x, moved through the others and lifted at the last. */
    static void drag(View view, float... xs) {
        float y = view.getHeight() / 2f;
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    /** Taps the seek bar where its progress is the value. */
    static void seek(SeekBar bar, int progress) {
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, bar.getPaddingLeft() + (float) progress * track / bar.getMax());
    }

    /** Opens the editor on the clip, taps its grid's tile and starts the screen the tap opens. */
    static <T extends Activity> T openTool(String clip, int position, Class<T> tool) {
        Intent next = editorTool(clip, position);
        assertEquals(tool.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(tool, next).setup().get();
    }

    /** Clicks OK on the success dialog that a tool shows when done; returns the screen it starts. */
    static Intent confirm(Activity tool) {
        idle();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return shadowOf(tool).getNextStartedActivity();
    }

    /** Waits (up to 10 s) for Glide's load into the view to end; true when it completed. */
    static boolean glideLoaded(android.widget.ImageView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            // Glide 3 keeps the view's request in its tag.
            com.bumptech.glide.request.Request request = (com.bumptech.glide.request.Request) view.getTag();
            if (request != null && (request.isComplete() || request.isFailed())) {
                return request.isComplete();
            }
            Thread.sleep(50);
        }
        return false;
    }
}
