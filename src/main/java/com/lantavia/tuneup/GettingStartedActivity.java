/*
 * Shows the getting-started pages in a ViewFlipper driven by swipes, with a row of four page dots.
 * Each touch goes through normal dispatch and also to a GestureDetector built around a
 * SwipeGestureListener that receives this activity. The swipe limits are static fields rescaled to
 * screen density in onCreate, and the displayed page is saved under TAB_NUMBER and restored when
 * the activity is recreated.
 */
package com.lantavia.tuneup;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

/**
 * This activity displays the getting started pages. It is shown the first
 * time the dashboard is opened and from the help menu.
 * 
 */
public class GettingStartedActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    ViewFlipper viewFlipper;   
    /**
     * The swipe limits are in pixels; these literal values serve as 160 dpi defaults until
     * onCreate replaces them.
     */
    static int minSwipeDistance = 60;    
    static int minFlingVelocity = 250;    
    static int swipeThreshold = 100;    
    private GestureDetector gestureDetector;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getting_started_layout);
        setHeader(0, false);
        gestureDetector = new GestureDetector(new SwipeGestureListener(this));
        
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
        viewFlipper.setOnClickListener(this);
        
        viewFlipper.setOnTouchListener(this);
        if (savedInstanceState != null) {
            viewFlipper.setDisplayedChild(savedInstanceState.getInt("TAB_NUMBER"));
            showPageIndicator(savedInstanceState.getInt("TAB_NUMBER"));
        }
        
        /* scale the swipe limits with the screen density */
        DisplayMetrics metrics = getResources().getDisplayMetrics();           
        // Scales from 160 dpi: on a 320 dpi screen 60 becomes 120, 250 becomes 500 and 100 becomes
        // 200.
        minSwipeDistance = (int) ((metrics.densityDpi * 60) / 160.0f);
        minFlingVelocity = (int) ((metrics.densityDpi * 250) / 160.0f);
        swipeThreshold = (int) ((metrics.densityDpi * 100) / 160.0f);
       
        if (TuneupApplication.isBms()) {
            findViewById(R.id.imgPag3).setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("TAB_NUMBER", viewFlipper.getDisplayedChild());
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event takes normal dispatch first, but the detector's return value is what gets
        // reported, so the event counts as handled only when the detector consumes it.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }
    
    void showPageIndicator(int display) {

        int[] indicators = {R.id.imgPag1, R.id.imgPag2, R.id.imgPag3, R.id.imgPag4};
        ImageView iv;

        // All four dots are reset to inactive, then only the one at display is marked active;
        // display must be 0 to 3 to index the array.
        for (int i : indicators) {
            iv = (ImageView) findViewById(i);
            iv.setImageResource(R.drawable.getting_started_inactive);
        }

        iv = (ImageView) findViewById(indicators[display]);
        iv.setImageResource(R.drawable.getting_started_active);
    }

    @Override
    public void onClick(View v) {
       
    }
}
