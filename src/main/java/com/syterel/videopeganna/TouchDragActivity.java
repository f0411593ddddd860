/*
 * Lets the user put a text or emoji overlay on a video, position it over a preview, and render it
 * into a new video file. onCreate reads the video path and the mode from the intent, then reads
 * the duration, sets up the trimmer, wires the buttons and creates the ads. The add button opens a
 * text or smiley dialog, which builds a Bitmap and passes it to Dragview; Dragview lays a
 * SandboxView over the preview. Confirming starts VIDEOtoWATERMARK, which snapshots that view at
 * the video's frame size, writes it to temp.png and runs the ffmpeg command helper. stickerBitmap
 * and dragView decide whether confirming may start a render, and the static trim range and root
 * path in Utils are shared with the rest of the app.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Also acts as the click listener for the add and confirm buttons when mode is 11 or 12; other
 * modes use the anonymous listeners set in setupWatermarkViews.
 */
public class TouchDragActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleText, textPreview;
    Button addButton;
    ImageView confirmButton;
    SandboxView sandboxView;
    RelativeLayout surfaceLayout;
    String videoPath;
    SmileyAdapter smileyAdapter;
    private Dialog dialog;
    private EditText edittext;
    private ImageView iv_gravity;
    private LinearLayout lycolorlist, lyfontlist;
    private Typeface type;
    private InputMethodManager imm;
    private GridView fontGrid;
    ImageView keyboardButton, fontStyleButton, colorButton, doneButton;
    /*color text*/
    private int mPickedColor = Color.WHITE;
    private GridView colorGrid;
    /**
     * Side in pixels of each square colour swatch in the text dialog's colour grid.
     */
    private static int columnWidth = 80;
    String premiumStatus;
    /**
     * Asset file names, read from the assets root, for the font grid in showTextDialog; a tapped
     * grid position indexes straight into this array.
     */
    String[] fontFiles = new String[]{"Akhenaton.ttf", "Albatross.ttf", "Always Forever.ttf", "Champignon.ttf", "JeboyFree.ttf", "Papercutting.ttf", "ShindlerFont.TTF", "Rondelle.ttf", "Sofia_Regular.ttf", "Impregnable_Personal_Use_Only.ttf", "RegimeChange.ttf", "SEASRN__.ttf"};
    private int gravityState = 0;    // 0 for align center . 1 for align right . 2 for align left.
    private ArrayList<View> mViews = new ArrayList<>();
    /**
     * Static, so the last text image and the last loadBitmapFromView result outlive this activity
     * instance and are replaced on each call.
     */
    public static Bitmap textBitmap,viewBitmap;
    public static Canvas viewCanvas;
    /**
     * Set only by the smiley and text popups. Once it is non-null, the activity's onClick makes
     * the add button toggle playback and lets the confirm button render.
     */
    Bitmap stickerBitmap;
    /**
     * Read from the intent extra "position" and defaulting to 0: 11 selects the text popup, 12 the
     * smiley popup, and any other value the full-screen text dialog.
     */
    int mode;
    /**
     * Static holder of the text view in edit mode, kept by setCurrentEditForText so that only one
     * view is ever in edit mode.
     */
    public static CustomTextView mCurrentTextView;
    private ArrayList<View> mStickers;
    private Integer stickerId;
    Uri videoUri;
    SharedPreferences prefs;
    public String timeStamp;
    String outputPath;
    /**
     * Video length in seconds as a float, or 0 when the duration could not be read.
     */
    private float origionalduration;
    private MediaMetadataRetriever retriever;
    private K4LVideoTrimmer mVideoTrimmer;

    private InterstitialAd mInterstitialAdMob;

    /**
     * Builds an opaque colour (alpha 255) from hue in degrees, saturation and value, both given in
     * the range 0 to 1.
     */
    public static int HSVColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h,s,v});
    }

    /**
     * Palette for the colour grid, in four bands. Hues run from 0 to 360 in steps of 20, giving 19
     * hues, and 0 and 360 both give red. The bands are full colours (19), three lighter tints per
     * hue (57), two darker shades per hue (38), then a grey ramp.
     */
    public static ArrayList HSVColors() {
        ArrayList list = new ArrayList();
        for (int i=0; i <=360; i+=20)
            list.add(HSVColor(i,1,1));
        for (int i=0; i <=360; i+=20) {
            list.add(HSVColor(i,.25f,1));
            list.add(HSVColor(i,.5f,1));
            list.add(HSVColor(i,.75f,1));
        }
        for (int i=0; i <=360; i+=20) {
            list.add(HSVColor(i,1,.5f));
            list.add(HSVColor(i,1,.75f));
        }
        // Grey ramp from black up to white, stepping value by 0.1 while hue and saturation stay at
        // 0.
        for (float i=0; i <=1f; i+=.1f) {
            list.add(HSVColor(0,0,i));
        }
        return list;
    }

    /*Save image*/
    public static void SaveSmiley(Bitmap bitmap) throws IOException {
        // Always reuses the single file temp.png, deleting any earlier one first. PNG is lossless,
        // so the quality value 80 has no effect. Write errors go to the caller.
        File sd = new File(Environment.getExternalStorageDirectory().toString() + "/VEditor/temp/");
        // The directory is created when missing, so the first save on a new device doesn't fail
        // for lack of a folder.
        if (!sd.exists()) {
            sd.mkdirs();
        }
        File dest = new File(sd, "temp.png");
        if (dest.exists()) {
            dest.delete();
        }

        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
        }
    }

    /**
     * Renders a laid-out view at its current size into a new ARGB bitmap. A view with zero width
     * or height makes createBitmap throw IllegalArgumentException, which the render task catches.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return returnedBitmap;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * A view that has never been measured is measured with no size limits and laid out at the
     * origin, so it can be drawn; a measured view keeps its current bounds. Both paths overwrite
     * the static viewBitmap and viewCanvas.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            viewBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        } else {
            viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }

        v.draw(viewCanvas);
        return viewBitmap;
    }

    /**
     * Takes the previous view out of edit mode before storing the new one, so at most one view is
     * marked as editing. The argument must not be null, since it is used straight away.
     */
    private void setCurrentEditForText(CustomTextView mCurrentTextView) {
        if (this.mCurrentTextView != null) {
            this.mCurrentTextView.setInEdit(false);//take the previous text view out of edit mode
        }
        this.mCurrentTextView = mCurrentTextView;
        this.mCurrentTextView.setInEdit(true);//put the current text view in edit mode
    }

    /**
     * Builds the interstitial with its ad unit id and a listener, and returns it; loading is a
     * separate step done by loadAdmobAd.
     */
    private InterstitialAd showAdmobFullAd(){
        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next ad as soon as one is closed, so the following call to
                // showAdmobInterstitial can find a loaded ad.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {

            }
        });

        return mInterstitialAdMob;
    }

    /**
     * Shows the ad only when one has finished loading; otherwise it does nothing.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Each call adds a new full-size SandboxView over the preview, and earlier ones stay in
     * surfaceLayout. dragView always points at the latest view, and that is the view the render
     * task snapshots.
     */
    public void Dragview(Bitmap bitmap) {
        sandboxView = new SandboxView(this, bitmap);
        dragView = sandboxView;
        sandboxView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceLayout.addView(sandboxView);

    }

    /**
     * Opens the picker starting at red, with alpha enabled; the chosen colour goes to textPreview
     * through ColorPickListener.
     */
    public void ShowColorDialog() {
        AmbilWarnaDialog dialogue = new AmbilWarnaDialog(this, Color.RED, true, new ColorPickListener());
        dialogue.show();
    }

    /**
     * Null until an overlay has been added; the anonymous confirm listener refuses to render while
     * it is null.
     */
    View dragView;

    /**
     * Must run after mode is read, since mode picks both the titles and which click listeners stay
     * attached.
     */
    void setupWatermarkViews() {
        // get View components
        titleText = (TextView) findViewById(R.id.title_text_watermark);
        addButton = (Button) findViewById(R.id.btnadd);
        confirmButton = (ImageView) findViewById(R.id.btnDone);

        /*Set Titles*/
        if (mode == 11) {
            titleText.setText(R.string.title_text_watermark);
            addButton.setText(R.string.btn_add_text);
        } else if (mode == 12) {
            titleText.setText(R.string.title_emoji_watermark);
            addButton.setText(R.string.btn_add_emoji);
        }

        // These two anonymous listeners serve only modes other than 11 and 12; for those modes the
        // block at the end of this method replaces them.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showTextDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an overlay there is nothing to burn in, so the user is told to add one
                // first.
                if (dragView == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_first_add_emoji, Toast.LENGTH_SHORT).show();
                    return;
                }
                timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                // When MinTime and MaxTime are both 0, no trim range was chosen, so the whole clip
                // is used. For a 12.5 s clip this gives MinTime 0, MaxTime 12.5 and TotalTime
                // 12.5.
                if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                    Utils.MinTime = 0;
                    Utils.MaxTime = origionalduration;
                    Utils.TotalTime = origionalduration;
                }
                // The name uses hour-minute-second then day-month-year, so two renders started
                // within the same second get the same path.
                outputPath = Utils.rootpath + "/VEditor/Videos/VidWatermark_" + timeStamp + ".mp4";
                new VIDEOtoWATERMARK().execute();
            }
        });
        // Registering the activity here overrides the listeners set above, routing both buttons
        // through onClick(View).
        if (mode == 11 || mode == 12) {
            addButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }

    }

    /**
     * Full-screen text entry. tv is never attached to a layout and only mirrors the chosen font,
     * colour and gravity. The bitmap is drawn from enteredText, which takes the entry field's
     * gravity.
     */
    protected void showTextDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_text);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up as the dialog opens, so the user can type at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final TextView tv = new TextView(this);
        edittext = (EditText) dialog.findViewById(R.id.edittext);
        edittext.requestFocus();
        lyfontlist = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
        lyfontlist.setVisibility(View.GONE);
        fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
        // Grid cells come from CardFontStyleAdapter over fontFiles, and tapping a cell uses the
        // same index into fontFiles to load the typeface.
        fontGrid.setAdapter(new CardFontStyleAdapter(this, fontFiles));
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The chosen typeface is kept in the field type, because the done handler applies
                // it to enteredText later.
                type = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                edittext.setTypeface(type);
                tv.setTypeface(type);
            }
        });
        lycolorlist = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
        lycolorlist.setVisibility(View.GONE);
        colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
        final ArrayList list = HSVColors();
        // Each cell shows no text and only its background colour, and is sized to a columnWidth
        // square, so the grid shows plain swatches.
        ArrayAdapter adapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setBackgroundColor((int) list.get(position));
                tv.setText("");
                tv.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT
                        , GridView.LayoutParams.MATCH_PARENT));

                //make it square, as per column width
                GridView.LayoutParams lp = (GridView.LayoutParams) tv.getLayoutParams();
                lp.width = columnWidth;
                lp.height = columnWidth;
                tv.setLayoutParams(lp);
                tv.requestLayout();

                return view;
            }
        };
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid items are the Integer colours from HSVColors, so the item at the tapped
                // position is the colour itself.
                mPickedColor = (int) parent.getItemAtPosition(position);
                edittext.setTextColor(mPickedColor);
                tv.setTextColor(mPickedColor);
            }
        });

        keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
                lyfontlist.setVisibility(View.GONE);
                lycolorlist.setVisibility(View.GONE);
            }
        });


        fontStyleButton = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyfontlist.setVisibility(View.VISIBLE);
                lycolorlist.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);
            }
        });


        colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);
                lycolorlist.setVisibility(View.VISIBLE);
                lyfontlist.setVisibility(View.GONE);
            }
        });

        iv_gravity = (ImageView) dialog.findViewById(R.id.iv_gravity);
        iv_gravity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap moves one step through the cycle centre (0), right (1), left (2) and
                // back to centre, updating the icon, the entry field and tv together.
                if (gravityState == 0) {
                    //right
                    gravityState = 1;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    edittext.setGravity(Gravity.RIGHT);
                    tv.setGravity(Gravity.RIGHT);
                } else if (gravityState == 1) {
                    //left
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    edittext.setGravity(Gravity.LEFT);
                    tv.setGravity(Gravity.LEFT);
                    gravityState = 2;
                } else if (gravityState == 2) {
                    //center
                    gravityState = 0;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    edittext.setGravity(Gravity.CENTER);
                    tv.setGravity(Gravity.CENTER);
                }
            }
        });
        doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
        final TextView enteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
        enteredText.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, so it closes even when the empty-text branch below
                // keeps the dialog open.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String edittextString = edittext.getText().toString();
                if (!edittextString.isEmpty()) {
                    enteredText.setText(edittextString);
                    enteredText.setTypeface(type);
                    enteredText.setTextColor(mPickedColor);
                    enteredText.setGravity(edittext.getGravity());
                    // enteredText must already have a non-zero laid-out size, or createBitmap
                    // throws.
                    textBitmap = Bitmap.createBitmap(enteredText.getWidth(), enteredText.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(textBitmap);
                    enteredText.draw(canvas);
                    // The text image becomes a draggable overlay, and dragView now points at it,
                    // so the confirm button can render.
                    Dragview(textBitmap);
                    enteredText.setDrawingCacheEnabled(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);

                    dialog.dismiss();

                } else {
                    Toast.makeText(TouchDragActivity.this, "text empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The window size is set after show(), with the current attributes copied first, so that
        // only the width and height change.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Wires the toolbar icon to the same path as the system back key.
     */
    public void onBackAeroPressed() {
        ImageView imgBackaero = (ImageView) findViewById(R.id.imgicon);
        imgBackaero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Back sets EditorActivity.value and reopens the gallery screen with the same video path
     * before this activity finishes, sliding back with the reverse animation.
     */
    @Override
    public void onBackPressed() {
        EditorActivity.value = true;
        Intent i = new Intent(TouchDragActivity.this, GallaryActivity.class);
        i.putExtra("videofilename", videoPath);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }

    /**
     * Used only in modes 11 and 12. The confirm button renders once stickerBitmap exists; any
     * other click is on the add button, which toggles playback once stickerBitmap exists and opens
     * the popup for the mode before that.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {

            if (stickerBitmap != null) {
                timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                // Same rule as in the anonymous listener: both limits at 0 means no trim range was
                // chosen, so the full duration is used.
                if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                    Utils.MinTime = 0;
                   Utils.TotalTime = Utils.MaxTime = origionalduration;
                }
                // Mode 11 names the output VidWatermark_ and mode 12 names it VidEmoji_. Any other
                // mode leaves outputPath as it was, but those modes never reach this listener.
                if (mode == 11) {
                    outputPath = Utils.rootpath + "/VEditor/Videos/VidWatermark_" + timeStamp + ".mp4";
                } else if (mode == 12) {
                    outputPath = Utils.rootpath + "/VEditor/Videos/VidEmoji_" + timeStamp + ".mp4";
                }
                new VIDEOtoWATERMARK().execute();
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_first_add_emoji, Toast.LENGTH_SHORT).show();
            }

        } else {
            // After an overlay exists the add button becomes play/pause, and its label follows the
            // trimmer's video view state read right after the toggle.
            if (stickerBitmap != null) {
                mVideoTrimmer.onClickVideoPlayPause();
                if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }
            } else {
                if (mode == 11) {
                    setTextLayout();
                } else if (mode == 12) {
                    setSmileyLayout();
                }
            }
        }
    }

    /**
     * Opens the colour picker from the colour button in the text popup.
     */
    class ColorButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShowColorDialog();
        }
    }

    class ColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }

        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            // textPreview exists only while the text popup built by setTextLayout is open, and
            // that popup is the only place this picker is opened.
            textPreview.setTextColor(color);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_make);

        // The interstitial is created and starts loading before anything else, so it has the most
        // time to load.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");


        Intent intent = getIntent();
        // The intent must carry "videofilename", since Uri.parse is called on it at once.
        videoPath = intent.getStringExtra("videofilename");
        mode = intent.getIntExtra("position", 0);
        videoUri = Uri.parse(videoPath);
        // Runs before the trimmer is set up, because setMaxDuration needs origionalduration.
        videogetDuration();


        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            // The cast drops the fraction, so a 12.5 s clip gives a maximum of 12.
            mVideoTrimmer.setMaxDuration((int) origionalduration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

        setupWatermarkViews();
        onBackAeroPressed();
        mStickers = new ArrayList<View>();
        /**
         * Initialize smiley adapter
         */
        smileyAdapter = new SmileyAdapter(getApplicationContext());

        if (stickerBitmap != null) {
            stickerBitmap.recycle();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any runtime failure to open the source is swallowed, which leaves retriever without a data
     * source; videogetDuration then falls back to a duration of 0 through its own catch blocks.
     */
    public void setMediaRetriver() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        } catch (RuntimeException ex) {
        }
    }

    Dialog popupDialog;

    /**
     * Sizes the popup from the longer screen side: that side divided by 1.5 in portrait, or by 2.1
     * in landscape. A 1080×1920 portrait screen gives 1280 px, and 1920×1080 in landscape gives
     * about 914 px.
     */
    public void setSmileyLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        double screenSize = (width > height) ? width : height;
        double popupHeight = screenSize / 1.5;
        if (width > height) {
            popupHeight = screenSize / 2.1;
        }

        popupDialog = new Dialog(this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.dialog_smiley);
        popupDialog.setCancelable(false);
        Window window = popupDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // This overrides the MATCH_PARENT layout set just above, leaving 10 px less than the
        // screen width and the computed popup height.
        popupDialog.getWindow().setLayout(width - 10, (int) popupHeight);
        GridView smiley_grid = (GridView) popupDialog.findViewById(R.id.gridSmiley);

        int nColumns;
        // Allows one column per 100 dp of width. For example, 1080 px at density 3 gives 3
        // columns. Counts above 5 drop to 4, so 1920 px at density 2 (9 columns) shows 4, while
        // exactly 5 is kept.
        nColumns = (int) (width / (100 * getResources().getDisplayMetrics().density));
        if (nColumns > 5) {
            nColumns = 4;
        }
        smiley_grid.setNumColumns(nColumns);
        smiley_grid.setAdapter(smileyAdapter);
        popupDialog.show();
        // The popup is not cancelable, so this listener is what lets the back key close it.
        popupDialog.setOnKeyListener(new SmileyBackKeyListener());
        smiley_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position indexes SmileyAdapter.mThumbIds, so the grid and that array
                // must stay in the same order.
                stickerBitmap = BitmapFactory.decodeResource(
                        getResources(), SmileyAdapter.mThumbIds[position]);
                Dragview(stickerBitmap);
                if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Consumes every key by returning true; only the back key does anything, and it dismisses the
     * popup.
     */
    class SmileyBackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupDialog.dismiss();
            }
            return true;
        }
    }

    /**
     * Builds the mode 11 popup: a preview text view, a font spinner, a colour picker and an entry
     * field. Done snapshots the preview into stickerBitmap and places it as an overlay.
     */
    @SuppressLint("ResourceType")
    public void setTextLayout() {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        double screenSize = (width > height) ? width : height;
        double popupHeight = screenSize / 1.5;
        if (width > height) {
            popupHeight = screenSize / 2.1;
        }
        popupDialog = new Dialog(this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.dialog_text);
        popupDialog.setCancelable(false);
        Window window = popupDialog.getWindow();
        popupDialog.getWindow().setLayout(width - 10, (int) popupHeight);

        //Color Picker
        textPreview = (TextView) popupDialog.findViewById(R.id.txtTextView);
        textPreview.setBackgroundColor(Color.TRANSPARENT);
        ImageButton imgbtnColor = (ImageButton) popupDialog.findViewById(R.id.imgbtnSelect);
        final EditText text = (EditText) popupDialog.findViewById(R.id.edtAddText);
        Button btnAddText = (Button) popupDialog.findViewById(R.id.btnAddText);
        Button btnokDone = (Button) popupDialog.findViewById(R.id.btnokDone);
        Spinner spinner = (Spinner) popupDialog.findViewById(R.id.spinnerFont);
        // Entry 0 is the "select font" prompt and entries 1 to 7 match the seven typefaces loaded
        // below in order, so positions stay aligned across the spinner, both adapter views and the
        // selection switch.
        final String[] fonts = {getResources().getString(R.string.lbl_select_font_type), getResources().getString(R.string.lbl_type_1), getResources().getString(R.string.lbl_type_2), getResources().getString(R.string.lbl_type_3), getResources().getString(R.string.lbl_type_4), getResources().getString(R.string.lbl_type_5), getResources().getString(R.string.lbl_type_6), getResources().getString(R.string.lbl_type_7)};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fonts);
        // All seven fonts come from the assets "fonts/" folder and are loaded once per popup, then
        // shared by the spinner rows and the preview.
        final Typeface anthroFont = Typeface.createFromAsset(getAssets(), "fonts/anthro.ttf");
        final Typeface gbshintoFont = Typeface.createFromAsset(getAssets(), "fonts/gbshinto.otf");
        final Typeface hirukoFont = Typeface.createFromAsset(getAssets(), "fonts/hiruko.ttf");
        final Typeface kosovaFont = Typeface.createFromAsset(getAssets(), "fonts/kosova.ttf");
        final Typeface pridaFont = Typeface.createFromAsset(getAssets(), "fonts/prida.otf");
        final Typeface questrialFont = Typeface.createFromAsset(getAssets(), "fonts/questrial.ttf");
        final Typeface whatrgFont = Typeface.createFromAsset(getAssets(), "fonts/whatrg.ttf");

        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinne_rtext, fonts) {

            // Styles each dropdown row in its own typeface so the user sees a sample; position 0
            // gets the default typeface.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(anthroFont);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(gbshintoFont);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(hirukoFont);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(kosovaFont);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(pridaFont);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(questrialFont);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(whatrgFont);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(anthroFont);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(gbshintoFont);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(hirukoFont);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(kosovaFont);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(pridaFont);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(questrialFont);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(whatrgFont);
                }

                return view;
            }
        };
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(fontAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 restores the default typeface, and positions 1 to 7 apply the
                // matching font to the preview.
                switch (position) {
                    case 0:
                        textPreview.setTypeface(null);
                        break;
                    case 1:
                        textPreview.setTypeface(anthroFont);
                        break;
                    case 2:
                        textPreview.setTypeface(gbshintoFont);
                        break;
                    case 3:
                        textPreview.setTypeface(hirukoFont);
                        break;
                    case 4:
                        textPreview.setTypeface(kosovaFont);
                        break;
                    case 5:
                        textPreview.setTypeface(pridaFont);
                        break;
                    case 6:
                        textPreview.setTypeface(questrialFont);
                        break;
                    case 7:
                        textPreview.setTypeface(whatrgFont);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the entry field clears it.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text.setText("");
            }
        });
        // Copies the typed text to the preview, so its size can follow the new text before done is
        // pressed.
        btnAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = text.getText().toString();
                textPreview.setText(temp);
            }
        });
        imgbtnColor.setOnClickListener(new ColorButtonListener());
        btnokDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows a prompt and keeps the popup open.
                if (text.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_enter_text), Toast.LENGTH_SHORT).show();
                } else {
                    // The preview must have a laid-out size, or createBitmap would throw; when it
                    // has none, the tap does nothing and the popup stays open.
                    if (textPreview.getWidth() > 0 && textPreview.getHeight() > 0) {
                        // The bitmap takes the preview's current size, and the preview's text is
                        // set again before drawing, so the image shows the entry field's text.
                        stickerBitmap = Bitmap.createBitmap(textPreview.getWidth(), textPreview.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(stickerBitmap);
                        String textMessage = text.getText().toString();
                        textPreview.setText(textMessage);
                        textPreview.draw(canvas);
                        Dragview(stickerBitmap);

                        if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                            addButton.setText(R.string.btn_pause);
                        } else {
                            addButton.setText(R.string.btn_play);
                        }
                        popupDialog.dismiss();

                    }
                }
            }
        });
        popupDialog.show();
        // Added after show() for the same reason as in the smiley popup: the dialog is not
        // cancelable, so back must be handled here.
        popupDialog.setOnKeyListener(new TextDialogKeyListener());

    }

    /**
     * Consumes every key; back alone dismisses the text popup.
     */
    class TextDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupDialog.dismiss();
            }
            return true;
        }
    }

    /**
     * Reads the duration metadata in milliseconds and stores it as seconds.
     */
    public void videogetDuration() {
        try {
            //get the video duration in seconds
            setMediaRetriver();
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A null or non-numeric duration makes parseLong throw NumberFormatException, which is
            // caught and leaves origionalduration at 0.
            long durationMillis = Long.parseLong(dur);
            // Dividing by 1000f keeps the fraction: "12500" becomes 12.5.
            origionalduration = durationMillis / 1000f;
        } catch (NumberFormatException ex) {
        } catch (Resources.NotFoundException ex) {
        } catch (IOException ex) {
        }
    }

    /**
     * Render runs in three stages. onPreExecute writes the overlay image on the UI thread,
     * doInBackground runs the command off it, and onPostExecute closes the progress and offers to
     * go home.
     */
    class VIDEOtoWATERMARK extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's timeStamp. The output name comes from outputPath, which is built
         * before execute.
         */
        String timeStamp;

        @Override
        protected String doInBackground(String... params) {
            return renderVideo(params);
        }


        /**
         * this method render video in the background, it calls FFMPEG API.
         */
        protected String renderVideo(String... strings) {
            // The overlay path is built from Utils.rootpath, while SaveSmiley writes under the
            // external storage directory, so the command finds the image only when both resolve to
            // the same folder.
            cmdClass.videoTOwatermark(videoPath, Utils.rootpath + "/VEditor/temp/temp.png", outputPath);
            return null;
        }

        /**
         * Once render is completed, this method shows the success dialog
         */
        protected void onRenderFinished(String result) {
            // Closes the progress opened in onPreExecute before the result dialog appears.
            super.onPostExecute(result);
            Utils.CloseProgress();
            // Opens as a progress dialog and is switched straight to the success type with its
            // title and confirm button.
            SweetAlertDialog pDialog = new SweetAlertDialog(TouchDragActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.setTitleText(getResources().getString(R.string.lbl_successfully))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new OpenVideoListener()).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }

        class OpenVideoListener implements SweetAlertDialog.OnSweetClickListener {
            @Override
            public void onClick(SweetAlertDialog oDialog) {
                oDialog.dismiss();
                // Confirming goes to MainActivity and finishes this activity.
                Intent oIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(oIntent);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A frame is taken only to learn the video's pixel size; its image is not used.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                Bitmap bmp = retriever.getFrameAtTime();
                retriever.release();
                // dragView must be laid out with a non-zero size. Otherwise createBitmap throws
                // IllegalArgumentException, and a missing frame or a null dragView leads to a
                // NullPointerException; both are caught below.
                Bitmap bitmap = getBitmapFromView(dragView);
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // The overlay is stretched to the frame size without filtering, so a 1280×720
                // video gets a 1280×720 image whatever the overlay view's aspect ratio was.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // Writes temp.png, replacing any earlier one, and this is the file the command
                // reads as the overlay.
                SaveSmiley(resizedBitmap);
            } catch (IllegalArgumentException ex) {
                cancel(true);
            } catch (NullPointerException ex) {
                cancel(true);
            } catch (IOException ex) {
                cancel(true);
            }
            // Without a frame or an overlay written there is nothing to render: the user is told.
            if (isCancelled()) {
                Toast.makeText(TouchDragActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
                return;
            }
            timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Shown only on success, since the cancelled path returns first; onRenderFinished
            // closes it.
            Utils.DisplayProgress(TouchDragActivity.this, getResources().getString(R.string.pd_create_video));
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs only when the task was not cancelled, since a cancelled AsyncTask skips
            // onPostExecute.
            onRenderFinished(result);
        }
    }

}
