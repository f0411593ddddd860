package com.syterel.videopeganna;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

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

    /** Grants storage, runs AsyncTasks at once, and sets Utils.rootpath as the app does. */
    static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Utils.rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String dir : new String[]{"Videos", "Audios", "Images"}) {
            new File(Utils.rootpath + "/VEditor/" + dir).mkdirs();
        }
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

    /** Opens the editor on the clip, taps its grid's tile and starts the screen the tap opens. */
    static <T extends Activity> T openTool(String clip, int position, Class<T> tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                intent.putExtra("videofilename", clip)).setup().get();
        GridView grid = editor.findViewById(R.id.gvDrawable);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent next = shadowOf(editor).getNextStartedActivity();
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
}
