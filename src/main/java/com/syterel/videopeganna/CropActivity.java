/*
 * Shows the video's timeline and one of its frames under a crop box, and on Done turns the box
 * into a crop filter and runs it on a background task through cmdClass. The box's edges live in
 * the shared Edge constants, which CropOverlayView places and moves in view pixels over the
 * frame's rect; onClick maps them back to video pixels using that same rect. A progress display
 * covers the cropping, and a dialog then sends the user to MainActivity; Back instead returns to
 * EditorActivity with the same file.
 */
package com.syterel.videopeganna;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crops the video to a box drawn over one of its frames. The box is in view pixels over the
 * frame's rect and is mapped to video pixels on Done.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    String videoFileName, outputPath, cropFilter;
    /**
     * Read from EditorActivity once, when this activity is constructed; it sizes the trimmer and
     * fills the range on Done.
     */
    float videoDuration = EditorActivity.origionalduration;
    Bitmap frame;
    CropOverlayView cropOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        videoFileName = getIntent().getStringExtra("videofilename");
        ((TextView) findViewById(R.id.textView1)).setText(R.string.title_crop_video);
        findViewById(R.id.btnDone).setOnClickListener(this);
        findViewById(R.id.imgicon).setOnClickListener(this);
        K4LVideoTrimmer trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The cast drops any fraction of the duration.
        trimmer.setMaxDuration((int) videoDuration);
        trimmer.setVideoURI(Uri.parse(videoFileName));
        trimmer.setVideoInformationVisibility(true);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFileName);
        // With no time given, the retriever picks the frame itself; null means none could be
        // decoded, so the activity leaves before the overlay is sized.
        frame = retriever.getFrameAtTime();
        if (frame == null) {
            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        ((ImageView) findViewById(R.id.imgCropFrame)).setImageBitmap(frame);
        cropOverlay = (CropOverlayView) findViewById(R.id.cropOverlay);
        // Must come before layout, because the overlay's onSizeChanged places the frame's rect and
        // the starting box from this size.
        cropOverlay.setBitmapSize(frame.getWidth(), frame.getHeight());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgicon) {
            onBackPressed();
        } else if (view.getId() == R.id.btnDone) {
            // When no range has been stored yet (both ends zero), the whole video is taken as the
            // range.
            if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                Utils.MinTime = 0;
                Utils.TotalTime = Utils.MaxTime = videoDuration;
            }
            // The box relative to the frame's rect, scaled from view to video pixels.
            Rect rect = cropOverlay.getImageRect();
            // Example: a 1280-pixel-wide frame shown 640 pixels wide gives scale 2, so a 300-pixel
            // box becomes 600 video pixels and a left edge 50 pixels inside the rect becomes x =
            // 100; width and height are capped at the frame size against rounding.
            float scale = (float) frame.getWidth() / rect.width();
            int width = Math.min(frame.getWidth(), Math.round(Edge.getWidth() * scale));
            int height = Math.min(frame.getHeight(), Math.round(Edge.getHeight() * scale));
            int x = Math.round((Edge.LEFT.getCoordinate() - rect.left) * scale);
            int y = Math.round((Edge.TOP.getCoordinate() - rect.top) * scale);
            // Filter in the form crop=width:height:x:y, with x and y the top-left corner in video
            // pixels.
            cropFilter = "crop=" + width + ":" + height + ":" + x + ":" + y;
            // The file name carries the time of the click, down to the second.
            outputPath = Utils.rootpath + "/VEditor/Videos/VidCrop_"
                    + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp4";
            new VIDEOtoCROP().execute();
        }
    }

    @Override
    public void onBackPressed() {
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }

    class VIDEOtoCROP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(CropActivity.this, getResources().getString(R.string.pd_cropping_video));
        }

        protected String doInBackground(String... urls) {
            // Runs off the main thread with the fields set in onClick before execute; the result
            // is unused.
            cmdClass.videoTOcrop(videoFileName, cropFilter, outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            // The dialog is shown as a progress dialog, then switched to the success type once its
            // title and button are set.
            SweetAlertDialog dialog = new SweetAlertDialog(CropActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setTitleText(getResources().getString(R.string.lbl_successfully) + " "
                    + getResources().getString(R.string.pd_cropping_video))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                        }
                    })
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }
    }
}
