package com.syterel.videopeganna;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * State shared by the screens and small helpers. The three lists are held by the adapters, so
 * they are only ever cleared and refilled.
 */
public class Utils {

    public static final ArrayList<String> VIDEOGALLARY = new ArrayList<String>();
    public static final ArrayList<String> AUDIOGALLARY = new ArrayList<String>();
    public static final ArrayList<String> IMAGEGALLARY = new ArrayList<String>();

    // Trim range in seconds: start, end and length (end - start).
    public static float MinTime, MaxTime, TotalTime;
    public static float AudioStartTime, AudioTotalTime, TotalFastTime, TotalSlowTime;
    public static String rootpath;
    public static boolean forAct;
    public static String newRotate;
    public static int SplitVideo;

    private static ProgressDialog progressDialog;

    public static void listAllVideos(File dir) {
        addFiles(dir, VIDEOGALLARY);
    }

    public static void listAllAudios(File dir) {
        addFiles(dir, AUDIOGALLARY);
    }

    public static void listAllFiles(File dir) {
        addFiles(dir, IMAGEGALLARY);
    }

    private static void addFiles(File dir, ArrayList<String> list) {
        // listFiles gives null when the folder does not exist or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            }
        }
    }

    /** Makes the folder, given relative to the external storage root. */
    public static void createDirIfNotExists(String path) {
        new File(Environment.getExternalStorageDirectory(), path).mkdirs();
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /** 65000 gives "1:05"; with hours, 3665000 gives "1:01:05". */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** For "position - duration", zero or negative: -150000 gives "-2:30". */
    public static String milliSecondsToTimerReverse(long milliseconds) {
        return "-" + milliSecondsToTimer(-milliseconds);
    }

    /** Shows the one progress dialog, closing any that is still open. */
    public static void DisplayProgress(Activity activity, String message) {
        CloseProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void CloseProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /** Saves the snapshot as a JPEG in VEditor/Images. */
    public static void SaveScreenShot(Bitmap bitmap) {
        File folder = new File(rootpath + "/VEditor/Images");
        folder.mkdirs();
        File file = new File(folder, "Snap_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
