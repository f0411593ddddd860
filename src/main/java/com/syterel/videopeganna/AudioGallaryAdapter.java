/*
 * Fills a list of audio files, one row per path in the Utils.AUDIOGALLARY list, showing a
 * shortened title, a size in KB or MB and a share button. getView inflates a new row, sizes it to
 * the screen and stores its views in a ViewHolder tag, then binds the row for the given position.
 * Sharing turns the path into a content Uri through the app's FileProvider and opens a send
 * chooser. Exceptions during setup or binding are caught and send control into one of several
 * fallback bindings.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.videopeganna.ffmpeg.SubStringBetween;

import java.io.File;
import java.util.ArrayList;

public class AudioGallaryAdapter extends BaseAdapter {
    /**
     * Refers to the same list object that Utils.AUDIOGALLARY held when the adapter was built, so
     * the row count and contents follow changes made to that list.
     */
    ArrayList<String> audioPaths = Utils.AUDIOGALLARY;
    private Activity vContext;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public AudioGallaryAdapter(Activity activity) {
        vContext = activity;
    }

    @Override
    public int getCount() {
        return audioPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            DisplayMetrics metrics = vContext.getResources().getDisplayMetrics();
            // Each row spans the screen width and a fifth of its height, e.g. a 1080 x 1920 pixel
            // screen gives 1080 x 384 pixel rows.
            int padding = 1, rowWidth = metrics.widthPixels, rowHeight = metrics.heightPixels / 5;
            // Only a new row is inflated and given a holder; a recycled row already carries its
            // holder as its tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(vContext).inflate(R.layout.list_audio, parent, false);

                viewHolder = new ViewHolder();

                try {
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(rowWidth, rowHeight));
                    convertView.setPadding(padding, padding, padding, padding + 4);

                    viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgIconVideo);
                    viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.imgIconshare);
                    viewHolder.titleText = (TextView) convertView.findViewById(R.id.txtAudioTitle);
                    viewHolder.sizeText = (TextView) convertView.findViewById(R.id.txtSize);
                    // The tag is what lets the binding below, and later calls that recycle this
                    // row, reach the four views without findViewById.
                    convertView.setTag(viewHolder);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // ignored, the row is bound from its tag below
                } catch (RuntimeException e) {
                    // row setup failed: bind title, size and share action with the new holder
                    String audioTitle = SubStringBetween.subStringBetween(audioPaths.get(position), "/", ".");
                    if (audioTitle.length() > 22) {
                        audioTitle = audioTitle.substring(0, 19) + "..";
                    }
                    viewHolder.titleText.setText(audioTitle);

                    // Integer division to whole KB, shown as on the normal path below.
                    int file_size = (int) (new File(audioPaths.get(position)).length() / 1024L);
                    if (file_size > 1024) {
                        viewHolder.sizeText.setText(file_size / 1024 + " MB");
                    } else if (file_size > 0) {
                        viewHolder.sizeText.setText(file_size + " KB");
                    } else {
                        viewHolder.sizeText.setText(vContext.getString(R.string.lbl_unknown));
                    }

                    viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_SUBJECT, vContext.getApplicationContext().getResources().getString(R.string.app_name));
                            File audioFile = new File(Uri.parse(audioPaths.get(position)).getPath());
                            Uri uri = FileProvider.getUriForFile(vContext, vContext.getApplicationContext().getPackageName() + ".provider", audioFile);
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            vContext.startActivity(Intent.createChooser(intent, "Share Audio using"));
                        }

                    });
                    // Returns early, so the tag-based binding below is skipped for this row.
                    return convertView;
                }
            }

            // Reached for a recycled row, or after new-row setup finished or hit one of the
            // ignored exceptions.
            viewHolder = (ViewHolder) convertView.getTag();

            String audioTitle = SubStringBetween.subStringBetween(audioPaths.get(position), "/", ".");
            // Titles over 22 characters keep their first 19 plus "..", so a 30-character name is
            // shown as 21 characters.
            if (audioTitle.length() > 22) {
                audioTitle = audioTitle.substring(0, 19) + "..";
            }
            viewHolder.titleText.setText(audioTitle);

            // Example: a 3,500,000-byte file is 3417 KB, over 1024, so it shows 3417 / 1024 = 3
            // MB; a file under 1024 bytes, or a missing one whose length() is 0, gives 0 KB and
            // the unknown label.
            int file_size = (int) (new File(audioPaths.get(position)).length() / 1024L);
            if (file_size > 1024) {
                viewHolder.sizeText.setText(file_size / 1024 + " MB");
            } else if (file_size > 0 && file_size <= 1024) {
                viewHolder.sizeText.setText(file_size + " KB");
            } else {
                viewHolder.sizeText.setText(vContext.getString(R.string.lbl_unknown));
            }

            // The listener is replaced on each bind so a recycled row shares the file at its
            // current position; position is final so the inner class can capture it.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The file goes through the app's FileProvider, with type audio/mp3.
                    Uri uri = FileProvider.getUriForFile(vContext, vContext.getApplicationContext().getPackageName() + ".provider", new File(audioPaths.get(position)));
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }

            });
            return convertView;

        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // On these exceptions the row is returned as it is, so a recycled row may still show
            // the previous item's title and size.
            return convertView;
        } catch (RuntimeException e) {
            // binding failed: retry title and size below
        }

        // Other runtime exceptions from the try block end up here, and title and size are bound
        // again without a share listener.
        String audioTitle = SubStringBetween.subStringBetween(audioPaths.get(position), "/", ".");
        if (audioTitle.length() > 22) {
            audioTitle = audioTitle.substring(0, 19) + "..";
        }
        viewHolder.titleText.setText(audioTitle);

        int file_size = (int) (new File(audioPaths.get(position)).length() / 1024L);
        if (file_size > 1024) {
            viewHolder.sizeText.setText(file_size / 1024 + " MB");
        } else if (file_size > 0) {
            viewHolder.sizeText.setText(file_size + " KB");
        } else {
            viewHolder.sizeText.setText(vContext.getString(R.string.lbl_unknown));
        }
        return convertView;
    }


    static class ViewHolder {
        ImageView thumbnail;
        ImageView shareButton;
        TextView titleText;
        TextView sizeText;
    }
}
