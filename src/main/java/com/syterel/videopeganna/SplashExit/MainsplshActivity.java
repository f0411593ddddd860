package com.syterel.videopeganna.SplashExit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syterel.videopeganna.GallaryActivity;
import com.syterel.videopeganna.MainActivity;
import com.syterel.videopeganna.R;

/**
 * The start screen: pick a video to edit (GallaryActivity) or see the creations (MainActivity).
 * Both screens come back here with Back, so this one finishes when it opens them.
 */
public class MainsplshActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsplsh);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnStart) {
            startActivity(new Intent(this, GallaryActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves the app.
        finish();
    }
}
