/*
 * Draws a horizontal progress bar from two nine-patch images: a frame that fills the whole view
 * and a fill whose width follows the percentage passed to setProgress.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lantavia.tuneup.R;

public class CustomProgressBar extends View 
{
	private int progress;
	
	private NinePatchDrawable containerDrawable = null;
	private NinePatchDrawable progressDrawable = null;
	
	/**
	 * The drawables stay null here and are loaded on the first onDraw.
	 */
	public CustomProgressBar(Context context)
	{
		super(context);
	}	// CustomProgressBar
	
	public CustomProgressBar (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		containerDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.progress_bar_container);
		progressDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.malware_scanner_progress);
	}	// CustomProgressBar
	
	protected void onDraw ( Canvas canvas )
	{
		super.onDraw(canvas);
		
		if (containerDrawable == null)
			containerDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.progress_bar_container);
		
		if (progressDrawable == null)
			progressDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.malware_scanner_progress);
		
		if (containerDrawable == null || progressDrawable == null)
			return;
				
		containerDrawable.setBounds(0, 0, getWidth(), getHeight());
		containerDrawable.draw(canvas);
		
		// The fill is inset 2 px and ends at progress percent of the width; with width 200 and
		// progress 50 it ends at 98. Low values, including 0, which gives -2, are raised to half
		// the fill image's own width.
		progressDrawable.setBounds(2, 2, Math.max((getWidth() * progress) / 100 - 2, progressDrawable.getIntrinsicWidth()/2), getHeight() - 2);
		progressDrawable.draw(canvas);
		
	}	// onDraw
	
	/**
	 * Takes a percentage of the width; the value is not clamped.
	 */
	public void setProgress ( int progress )
	{		
		this.progress = progress;
		
		invalidate();
		
	}	// setProgress
	
}	// CustomProgressBar
