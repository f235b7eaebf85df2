/*
 * Draws a four-option wheel whose pivot sits on the top edge of the view and lets the user turn it
 * by dragging; on release the turn is rounded to whole quarter turns and a new option becomes the
 * selection. onTouch keeps the live drag angle and the settled rotation, and onDraw reads them to
 * rotate the wheel image and the labels and to show or hide the highlight slice. The byte size
 * shown under the selected label comes from the SizeSource given to setHandler. It is asked again
 * after each settled turn when a handler is set, and on refreshSize or reloadSize.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lantavia.tuneup.R;

public class CleanUpWheel extends View implements View.OnTouchListener
{
	
	private Paint paint;
	private Bitmap wheelBitmap;
	private Bitmap sliceBitmap;
	private Context context;
	private String[] labels;
	/**
	 * Byte count for the selected option, shown in MB; it starts at 0, and a negative value hides
	 * the size text.
	 */
	private long size;
	/**
	 * Index into labels of the option drawn at the bottom position, kept in 0..3 by the modulo in
	 * onTouch.
	 */
	private int selectedIndex;
	
	/**
	 * Settled rotation in degrees, kept below 360 by the modulo after each release; onDraw adds
	 * dragAngle to it when rotating the bitmap.
	 */
	private int rotation;
	/**
	 * Rotation of the drag in progress, in degrees; it goes back to 0 on release or cancel.
	 */
	private int dragAngle;
	
	private float centerX;
	private float centerY;
	
	private float touchStartX;
	private float touchStartY;
	
	private SizeSource handler;

	/**
	 * False while a finger is down; onDraw then hides the slice and the size text.
	 */
	private boolean ready; 
	
	/**
	 * Leaves the bitmaps, labels and touch listener unset, so onDraw stops after painting the
	 * background.
	 */
	public CleanUpWheel(Context context)
	{
		super(context);
		this.context = context;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
	}	// CleanUpWheel
	
	public CleanUpWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		this.context = context;
		
		// A resource that fails to load leaves its bitmap null, and onDraw then stops after the
		// background.
		try {
			wheelBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.wheel)).getBitmap();
			sliceBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.slice)).getBitmap();
		}	catch (Exception e) { }
		
		labels = new String[4];
		labels[0] = context.getString(R.string.cleanup_cache);
		labels[1] = context.getString(R.string.cleanup_applications);
		labels[2] = context.getString(R.string.cleanup_all);
		labels[3] = context.getString(R.string.cleanup_downloads);
		
		ready = true;
		
		setOnTouchListener(this);
		
	}	// CleanUpWheel

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			touchStartY = event.getY();
			
			ready = false;
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();

			// atan2 takes the x offset first, so angles are measured from the axis pointing down
			// from the pivot; only the difference to the start angle is used.
			double angle = Math.atan2(x - centerX, y - centerY);

			double prevAngle= Math.atan2(touchStartX - centerX, touchStartY - centerY);
			
			// Negated so the image turns with the finger, since a positive canvas rotation is
			// clockwise.
			dragAngle = (int)(-Math.toDegrees(angle - prevAngle));
			
			break;
			
		case MotionEvent.ACTION_UP:
			
			int index = selectedIndex;
			
			int clippedDragAngle;
			
			// Turns the drag into a 0..360 amount; the extra 45 below rounds it to the nearest
			// quarter turn. Example: dragAngle -100 gives 100, then 145, which is one step, so the
			// index moves on by one; dragAngle 30 gives 330, then 375, which is four steps and
			// leaves the index unchanged.
			if (dragAngle < 0)
				clippedDragAngle = -dragAngle;
			else
				clippedDragAngle = 360 - dragAngle;
			
			clippedDragAngle = clippedDragAngle + 45;
			
			index = (index + clippedDragAngle/90) % 4;
			
			selectedIndex = index;
			// The wheel turns on by the steps taken, the way it was dragged: each step moves the
			// index on by one and the image back by 90 degrees.
			dragAngle = 360 - (clippedDragAngle / 90) * 90;
			rotation += dragAngle;
			rotation = rotation % 360;
			dragAngle = 0;
			
			if (handler != null)
				size = handler.getSize(selectedIndex);
			
			ready = true;
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// a cancelled drag leaves the wheel where it was
			dragAngle = 0;
			ready = true;
			break;
		}
		invalidate();
		
		return true;
		
	}	// onTouch
	
	/**
	 * Redraws the widget
	 */
	protected void onDraw ( Canvas canvas )
	{
		super.onDraw(canvas);

		try
		{
			// The pivot is the middle of the top edge; the bitmap is shifted up by half its height
			// so that its centre lands there.
			centerX = getWidth()/2;
			centerY = 0;
			
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setARGB(255, 24, 24, 24);
			
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);			
			
			if (wheelBitmap == null || sliceBitmap == null)
				return;
			
			Matrix m = new Matrix();
			
			m.postRotate(dragAngle + rotation, wheelBitmap.getWidth()/2, wheelBitmap.getHeight()/2);
			m.postTranslate((getWidth() - wheelBitmap.getWidth())/2, -wheelBitmap.getHeight()/2);
			
			canvas.drawBitmap(wheelBitmap, m, paint);
			
			if (ready)
				canvas.drawBitmap(sliceBitmap, (getWidth() - sliceBitmap.getWidth())/2, getHeight() - sliceBitmap.getHeight(), paint);			
			
			paint.setColor(Color.WHITE);
			
			// Labels follow only the live drag; the settled rotation shows up because the loop
			// starts at selectedIndex.
			canvas.rotate(dragAngle, centerX, centerY); 
			
			for (int i = 0; i < 4; i++)
			{
				// i counts quarter turns from the bottom label, so label (selectedIndex + i) % 4
				// is drawn i quarter turns away from it.
				int labeldx = (selectedIndex + i) % 4;
	
				String label = labels[labeldx];
				
	            paint.setTextSize(dpToPx(14));
	    		
				Rect bounds = new Rect();
				paint.getTextBounds(label, 0, label.length(), bounds);
				
				canvas.drawText(label, (centerX - bounds.right/2), (centerY + (wheelBitmap.getHeight()/2.6f)) - bounds.bottom, paint);
				
				if (i == 0 && ready && size >= 0)
				{
					// Bytes to MB: 5242880 gives 5.0.
					float f = size/(1024.0f * 1024.0f);
					
					String sizeLabel = String.format(context.getString(R.string.cleanup_size), f);  
					
					paint.setTextSize(dpToPx(16));
		    		
					paint.getTextBounds(sizeLabel, 0, sizeLabel.length(), bounds);
					
					canvas.drawText(sizeLabel, (centerX - bounds.right/2), ((centerY + (wheelBitmap.getHeight()/2.2f)) + bounds.bottom/2), paint);
				}
								
				canvas.rotate(90, centerX, centerY);
			}
		}
		catch (Exception e)
		{
		}
		
	}	// onDraw
	
	/**
	 * Needs setHandler to have been called first; unlike reloadSize, it also redraws.
	 */
	public void refreshSize()
	{
		size = handler.getSize(selectedIndex); 
		invalidate();
	}
	
	public void setHandler(SizeSource handler)
	{
		this.handler = handler;
		size = this.handler.getSize(selectedIndex);
		invalidate();
	}	// setHandler
	
	/**
	 * Updates the size without invalidating, so the new value appears on the next redraw.
	 */
	public void reloadSize()
	{
		size = handler.getSize(selectedIndex); 
	}	// reloadSize
	
	/**
	 * translates dp to px
	 */
    public int dpToPx(int dp) { 
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());        
    }	// dpToPx
	
}	// CleanUpWheel
