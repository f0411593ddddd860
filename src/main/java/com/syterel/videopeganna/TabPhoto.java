/*
 * Shows images from the shared Utils.IMAGEGALLARY list in a grid and opens a tapped one in a sized
 * dialog that can share or delete it. onCreateView works out the column count and dialog height
 * from the screen once, and the item listener reuses them for every dialog. Deleting removes the
 * media-store row and the file, rebuilds the shared list from the Images folder and swaps in a new
 * adapter.
 */
package com.syterel.videopeganna;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syterel.videopeganna.ffmpeg.SubStringBetween;
import com.syterel.videopeganna.ffmpeg.ZoomImageView;

import java.io.File;

public class TabPhoto extends Fragment {
    GridView gridView;
    ImageGallaryAdapter adapter;
    CardView screenCard;
    int dialogHeight;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_photo,container, false);
        gridView = (GridView) v.findViewById(R.id.gridView2);
        screenCard = (CardView) v.findViewById(R.id.cv_wc_screen);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth();
        // The width is converted to units of 100 dp. A 1080 px screen at density 3 gives 3.6,
        // which truncates to 3 columns, and the count is capped at 4.
        float dp = screenWidth / (getResources().getDisplayMetrics().density * 100);
        int spanCount = (int) dp;
        if (spanCount > 4) {
            spanCount = 4;
        }
        gridView.setNumColumns(spanCount);
        adapter = new ImageGallaryAdapter(getActivity());
        gridView.setAdapter(adapter);

        int screenHeight = display.getHeight();

        // Landscape divides the width by 2.1, so 1920 px wide gives 914. Portrait divides the
        // height by 1.5, so 1920 px tall gives 1280.
        if (screenWidth > screenHeight) {
            double aspectRatio = 2.1;
            dialogHeight = (int) (screenWidth / aspectRatio);
        } else {
            double aspectRatio = 1.5;
            dialogHeight = (int) (screenHeight / aspectRatio);
        }

        screenCard.setVisibility(Utils.IMAGEGALLARY.size() > 0 ? View.GONE : View.VISIBLE);
        screenCard.setOnClickListener(new PhotoBackClickListener());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Dialog imagedialog = new Dialog(getActivity());
                imagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imagedialog.setContentView(R.layout.dialog_photo);
                imagedialog.setCancelable(false);
                imagedialog.show();

                // The dialog is 10 px narrower than the screen and uses the height computed above.
                imagedialog.getWindow().setLayout(screenWidth - 10, dialogHeight);

                String imageName = Utils.IMAGEGALLARY.get(position);
                String imageTitle = SubStringBetween.subStringBetween(imageName, "/", ".");
                TextView imagetitlename = (TextView) imagedialog.findViewById(R.id.txtImageTitle);
                ImageButton imageSharebtn = (ImageButton) imagedialog.findViewById(R.id.imgShare);
                ImageButton imageDeletebtn = (ImageButton) imagedialog.findViewById(R.id.btndeleteImage);

                // The list holds file paths, so the parsed URI has no scheme and getPath returns
                // the path again for sharing.
                final Uri uri = Uri.parse(Utils.IMAGEGALLARY.get(position));

                if (imageTitle.length() > 20) {
                    imagetitlename.setText(imageTitle.substring(0, 20) + "...");
                } else {
                    imagetitlename.setText(imageTitle);
                }
                // Takes the text after the last '.', so "/a/b.png" gives "png". With no '.', the
                // index is -1 + 1 = 0 and the whole string is kept.
                String uriLastPart = uri.toString().substring(uri.toString().lastIndexOf(".") + 1);
                // JPEG and PNG images go to the zoomable view, and GIFs go through Glide into a
                // plain ImageView. Any other extension leaves both views hidden.
                if (uriLastPart.contains("jpeg") || uriLastPart.contains("png") || uriLastPart.contains("jpg")) {
                    ZoomImageView imgdisplay = (ZoomImageView) imagedialog.findViewById(R.id.imgView);
                    imgdisplay.setVisibility(View.VISIBLE);
                    imgdisplay.setImageURI(uri);
                } else if (uriLastPart.contains("gif")) {
                    ImageView img = (ImageView) imagedialog.findViewById(R.id.imgViewgif);
                    img.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(Utils.IMAGEGALLARY.get(position)).placeholder(R.drawable.overlay).crossFade().into(img);
                }

                imageSharebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                        // Sharing needs a content URI from the same ".provider" authority,
                        // granting the chosen app access to the file.
                        Uri screenshotUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(uri.getPath()));
                        sharingIntent.setType("image/*");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
                    }
                });
                imageDeletebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.IMAGEGALLARY.contains(Utils.IMAGEGALLARY.get(position))) {
                            // Removes the media-store row whose DATA column equals the path before
                            // deleting the file itself.
                            getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?"
                                    , new String[]{Utils.IMAGEGALLARY.get(position)});
                            Utils.DeleteRecursive(new File(Utils.IMAGEGALLARY.get(position)));
                            Utils.IMAGEGALLARY.clear();
                            // The list is refilled by rescanning the Images folder, then bound
                            // through a new adapter.
                            Utils.listAllFiles(new File(Utils.rootpath + "/VEditor/Images/"));
                            adapter = new ImageGallaryAdapter(getActivity());
                            gridView.setAdapter(adapter);
                            screenCard.setVisibility(Utils.IMAGEGALLARY.size() > 0 ? View.GONE : View.VISIBLE);
                            imagedialog.dismiss();

                        }
                    }
                });

                imagedialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            imagedialog.dismiss();
                        }
                        // Every key is consumed, so only back has any effect while the dialog is
                        // open.
                        return true;
                    }
                });
            }
        });
        return v;
    }

    /**
     * Leaves the empty tab by opening the gallery activity and finishing this one.
     */
    class PhotoBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), GallaryActivity.class));
            getActivity().finish();
        }
    }
}
