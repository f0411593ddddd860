/*
 * Fills a list of video file paths from the MediaStore once in onCreate and shows it in a grid
 * whose positions index that list directly. The static MergeVideoActivity.fromGallery flag picks
 * the mode: when set, a tap or Back clears it and finishes with RESULT_OK and a path, an empty one
 * for Back; when clear, a tap opens EditorActivity and Back goes to MainsplshActivity.
 */
package com.syterel.videopeganna;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syterel.videopeganna.SplashExit.MainsplshActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the videos that the MediaStore knows on the device's storage. A tap opens the video in
 * EditorActivity, or, when MergeVideoActivity asked for a clip (fromGallery), returns its path
 * as "videofilemerge".
 */
public class GallaryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only in onCreate; the adapter and the click handler both read it by grid position.
     */
    private final ArrayList<String> videoPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        findViewById(R.id.imgicon).setOnClickListener(new BackClickListener());

        // Newest first. query gives null when no provider answers for the MediaStore.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column asked for.
                videoPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.gridGallary);
        grid.setAdapter(new VideoAdapter());
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MergeVideoActivity.fromGallery) {
            // Returns before the EditorActivity branch, so one tap never does both.
            returnToMerge(videoPaths.get(position));
            return;
        }
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoPaths.get(position));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (MergeVideoActivity.fromGallery) {
            // MergeVideoActivity reads six characters or fewer as no selection.
            returnToMerge("");
            return;
        }
        // Finishing after starting the next screen keeps this one off the back stack.
        startActivity(new Intent(this, MainsplshActivity.class));
        finish();
    }

    /** MergeVideoActivity only clears fromGallery for a usable path, so it is cleared here. */
    private void returnToMerge(String path) {
        MergeVideoActivity.fromGallery = false;
        setResult(RESULT_OK, new Intent().putExtra("videofilemerge", path));
        finish();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return videoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list is not changed after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the grid has none to recycle; a recycled row gets its
            // thumbnail and name replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(GallaryActivity.this).inflate(R.layout.list_gallary, parent, false);
            }
            String path = videoPaths.get(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            // Glide loads a thumbnail from the file path, shows the overlay drawable until it is
            // ready and crops it to fill the cell.
            Glide.with(GallaryActivity.this).load(path).placeholder(R.drawable.overlay).centerCrop().into(thumb);
            ((TextView) convertView.findViewById(R.id.txtName)).setText(new File(path).getName());
            return convertView;
        }
    }
}
