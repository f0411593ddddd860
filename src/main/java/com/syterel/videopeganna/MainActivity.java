/*
 * Hosts a three-tab pager and, once storage access is available, prepares the VEditor folders and
 * reloads the shared Utils galleries from them. onCreate builds the tabs and seeds first-run
 * preferences. It then calls initialization directly when below Android M or when both storage
 * permissions are already granted. Otherwise it requests them, and onRequestPermissionsResult runs
 * initialization on a grant. Back, from the system key or the header icon, opens MainsplshActivity
 * and finishes this activity.
 */
package com.syterel.videopeganna;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.syterel.videopeganna.SplashExit.MainsplshActivity;

import java.io.File;

public class MainActivity extends AppCompatActivity implements  IabBroadcastReceiver.IabBroadcastListener{
    private  SharedPreferences prefs;
    private  String removeAds;
    private  SlidingTabLayout tabs;
    private  ViewPager pager;
    private ViewPagerAdapter adapter;
    private  ImageView back;

    /**
     * Matches the three Titles entries handed to ViewPagerAdapter together with it.
     */
    private  int Numboftabs =3;
    /**
     * Request code that onRequestPermissionsResult checks to recognise the storage request; other
     * codes go to the superclass.
     */
    private  int REQ_EXTERNAL=4;
    private View mLayout;
    private  String[] Titles={"Videos Creation","Audios Creation","Photos Creation"};

    private IabBroadcastReceiver mBroadcastReceiver;
    private AsyncTask mRegisterTask;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private  void   requestexternalPermission() {

        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(MainActivity.this, permissions, REQ_EXTERNAL);
    }
    /**
     * Empties the three shared gallery lists and zeroes the timing totals before listing the
     * folders again. Each run therefore starts from empty lists and zero totals rather than
     * building on a previous scan.
     */
    public  void  clearandstorearray(){
        Utils.VIDEOGALLARY.clear();
        Utils.AUDIOGALLARY.clear();
        Utils.IMAGEGALLARY.clear();
        Utils.AudioStartTime    =0.0f;
        Utils.AudioTotalTime    =0.0f;
        Utils.TotalFastTime     =0.0f;
        Utils.TotalSlowTime     =0.0f;
        Utils.TotalTime         =0.0f;
        Utils.rootpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        // store directory files
        Utils.listAllVideos(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/"));
        // Each gallery is filled from its own subfolder under the external storage root.
        Utils.listAllAudios(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Audios/"));
        Utils.listAllFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Images/"));
    }
    /**
     * Called before clearandstorearray in initialization, so the folders exist before they are
     * listed.
     */
    public  void createfolders(){

        Utils.createDirIfNotExists("/VEditor/Audios");
        Utils.createDirIfNotExists("/VEditor/Images");
        Utils.createDirIfNotExists("/VEditor/Videos");
    }

    class IndicatorColorizer implements SlidingTabLayout.TabColorizer {

        @Override
        public int getIndicatorColor(final int position) {

            // Gives the same colour resource id for every tab position.
            return R.color.colorPrimaryDark;
        }
    }

    public  void  initialization(){
        createfolders();
        clearandstorearray();

    }

    @Override
    public void receivedBroadcast() {
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // finish() takes this activity off the back stack after the splash activity is started.
        Intent intent = new Intent(MainActivity.this, MainsplshActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        back        =   (ImageView) findViewById(R.id.imgicon);
        back.setOnClickListener(new BackClickListener());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.getString("AppPremiumAddremove", "");

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        adapter =  new ViewPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        tabs.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new IndicatorColorizer());
        tabs.setBackgroundColor( Color.WHITE);
        tabs.setSelectedIndicatorColors(Color.RED);
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // isFirstTime reads as true when the key is missing. Only the first launch therefore
        // stores "free" for AppPremiumAddremove and clears the flag. commit writes synchronously.
        if(sp.getBoolean("isFirstTime",true))
        {
            editor.putBoolean("isFirstTime",false);
            editor.putString("AppPremiumAddremove","free");
            editor.commit();
        }
        // Below Android M, storage permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initialization();
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            initialization();
        } else {
            // Initialization is deferred until the user answers the permission dialog.
            requestexternalPermission();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
    }
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode != REQ_EXTERNAL) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Needs both results present and the first one, the write permission by its position in
        // the request, granted. An empty array, as from an interrupted request, or a denial shows
        // the snackbar and leaves the galleries unfilled.
        if (grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initialization();
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted,
                    Snackbar.LENGTH_SHORT)
                    .show();

        }


    }
    @Override
    protected void onResume() {
        super.onResume();


    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Lets the header icon behave exactly like the system back key.
     */
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

}
