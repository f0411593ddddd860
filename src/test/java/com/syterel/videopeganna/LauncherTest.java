/*
 * Drives the app through Robolectric, starting from the activity that the package manager reports
 * as the launcher. The first test draws the start screen into a PNG under target and prints its
 * visible texts. It then follows the creations button to MainActivity and checks the pager and the
 * tab labels. The second test walks a first edit from the start screen through the gallery and the
 * editor to Mp3Activity, and checks that exactly one video of the clip's length is written. Each
 * step takes the intent that the previous click queued, so every click must start an activity.
 */
package com.syterel.videopeganna;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from the launcher the manifest names, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsStartScreenAndOpensCreations() throws Exception {
        Activity start = launch();
        View root = start.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out by
        // setup(); drawing it needs the native graphics mode set on the class.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create
        // folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        // The collected texts are only printed; nothing here asserts on them.
        collectTexts(root, texts);
        System.out.println("Start screen (target/start-screen.png) shows:" + texts);

        start.findViewById(R.id.btnMyCreation).performClick();
        // The button's click must have queued this intent; it is passed on whole, so MainActivity
        // is built with any extras it carries.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity creations = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = creations.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        StringBuilder tabs = new StringBuilder();
        collectTexts(creations.findViewById(R.id.tabs), tabs);
        // collectTexts puts " | " before each text, so three shown labels give this string with
        // its leading separator; any other shown, non-empty TextView under the tabs would break
        // the match.
        assertEquals(" | Videos Creation | Audios Creation | Photos Creation", tabs.toString());
    }

    @Test
    public void firstEditOnAFreshDeviceWritesItsFile() throws Exception {
        // A fresh device: storage granted, no VEditor folder, no path left by an earlier screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Background work runs on the calling thread, while results posted to the main looper wait
        // for TestMedia.idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Unlike TestMedia.setUpDevice, the root path is cleared, so the app has to find storage
        // itself on this first run.
        Utils.rootpath = null;
        File editor = new File(Environment.getExternalStorageDirectory(), "VEditor");
        // The folder must be absent here for the final check to show that the edit created it.
        assertFalse(editor.exists());
        // The media store answers with this one clip, so gallery position 0 is the 2 s clip picked
        // below.
        TestMedia.mediaStore(TestMedia.makeClip("clip.mp4", "160x120", 10, 2, true));

        Activity start = launch();
        start.findViewById(R.id.btnStart).performClick();
        Activity gallery = next(start, GallaryActivity.class);
        ((GridView) gallery.findViewById(R.id.gridGallary)).performItemClick(null, 0, 0);
        Activity edit = next(gallery, EditorActivity.class);
        ((GridView) edit.findViewById(R.id.gvDrawable)).performItemClick(null, 1, 1);
        // Done is pressed with the trim bars untouched, so the whole 2 s clip is expected back.
        next(edit, Mp3Activity.class).findViewById(R.id.btnDone).performClick();
        TestMedia.idle();

        File[] out = new File(editor, "Videos").listFiles();
        assertEquals(1, out.length);
        // A 2 s result within 0.15 s means the full clip was kept.
        assertEquals(2, TestMedia.duration(out[0].getPath()), 0.15);
    }

    /**
     * getLaunchIntentForPackage reads the merged manifest, so the test follows whichever activity
     * carries the launcher filter; the class named there must be an Activity or asSubclass throws.
     */
    private static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syterel.videopeganna");
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Starts the screen that the activity opened, checking that it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the next intent still queued on this activity, and fails when it names another
        // class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Walks the tree depth-first in child order, so the texts appear in layout order; Buttons
     * count as well, since they extend TextView.
     */
    static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so texts on hidden views are
        // left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
