/*
 * Draws a slide switch whose handle rests at one of the stops 0, 1 or 2 and can be dragged or
 * tapped. handleX holds the handle's pixel position and position holds the chosen stop. Touches
 * move handleX, and on release they snap it to a stop; the PositionListener is told only when that
 * stop differs from lastPosition. In mode 0 a release snaps only to stops 0 and 2 and both labels
 * are drawn; other modes snap to thirds of the width. The view sizes itself from the handle bitmap
 * and the background's height.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantavia.tuneup.R;

public class CustomTicker extends View implements View.OnTouchListener {

	private Bitmap normalHandle;
	private Bitmap pressedHandle;
	
	private NinePatchDrawable background;
	
	private String leftText;
	private String rightText;
	
	/**
	 * 0 means two stops with labels; any other value gives three stops and a measured width of
	 * three handle widths.
	 */
	private int mode;
	private int position;
	/**
	 * Last stop reported to the listener or set by setPosition; it is compared on release, so
	 * setPosition never triggers the listener.
	 */
	private int lastPosition;
	/**
	 * Left edge of the handle in px, or -1 until the first draw places it, since the width is only
	 * known after layout.
	 */
	private int handleX;
	/**
	 * x of the last touch that actually moved the handle during a drag.
	 */
	private int touchOffset;
	
	/**
	 * Time of the last accepted press or release, used both to ignore quick repeat presses and to
	 * detect taps.
	 */
	private long lastTapTime;
	
	private boolean handlePressed;
	private boolean dragging;
	private boolean handleMoved;
	
	private PositionListener handler;

	/**
	 * Class constructor
	 */
	public CustomTicker(Context context) {
		this(context, null);
	}
	
	/**
	 * Class constructor
	 */
	public CustomTicker ( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		
		// loads the background and handle resources
		background = (NinePatchDrawable)getResources().getDrawable(R.drawable.ticker_dwo_background);		
		normalHandle = ((BitmapDrawable)getResources().getDrawable(R.drawable.ticker_handle_normal)).getBitmap();
		pressedHandle = ((BitmapDrawable)getResources().getDrawable(R.drawable.ticker_handle_click)).getBitmap();
		
		setOnTouchListener(this);
		handleX = -1;
				
	}	// CustomTicker
	
	// * Sets the labels on the ticker
	public void setLabels ( String leftLabel, String rightLabel )
	{
		leftText = leftLabel;
		rightText = rightLabel;
		mode = 0;
		
		invalidate();
		
	}	// setLabels
	
	// * Sets the position of the ticker
	public void setPosition ( int newPosition )
	{
		position = newPosition;
		lastPosition = position;

		// Before the first draw, the handle is placed by draw instead.
		if (handleX != -1)
		{
			if (position == 0)
				handleX = 0;
			if (position == 1)
				handleX = (getWidth() - pressedHandle.getWidth())/2;			
			if (position == 2)
				handleX = getWidth() - pressedHandle.getWidth();
		}

		invalidate();
		
	}	// setPosition

	// * Returns the ticker position
	public int getPosition ( )
	{
		return position;
		
	}	// getPosition
		
	public void setHandler ( PositionListener handler ) { this.handler = handler; }	// setHandler
	
	public void draw ( Canvas canvas )
	{		
		super.draw ( canvas );
		
		if (handleX == -1)
		{
			if (position == 0)
				handleX = 0;
			if (position == 1)
				handleX = (getWidth() - pressedHandle.getWidth())/2;			
			if (position == 2)
				handleX = getWidth() - pressedHandle.getWidth();
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		background.setBounds(0, 0, getWidth(), getHeight());
		
		background.draw(canvas);
		
		canvas.drawBitmap(handlePressed == true ? pressedHandle : normalHandle, handleX, 0, paint);
		
		if (mode == 0)
		{
	    	final float density = getContext().getResources().getDisplayMetrics().density;

	    	// 9 dp rounded to whole pixels; density 2 gives 18.
	    	paint.setTextSize((int)(9 * density + 0.5f));
	    	
			// The label for the current end stop is white; the other is grey.
			paint.setColor(position == 0 ? Color.rgb(0xff, 0xff, 0xff) : Color.rgb(0x99, 0x99, 0x99));			
			
	    	// Labels are centred on the quarter and three-quarter points, with the baseline 4 dp
	    	// below the middle.
	    	drawLabel(leftText, getWidth()/4, (int)(4 * density + 0.5f) + (getHeight()/2), canvas, paint);
	    	
			paint.setColor(position == 2 ? Color.rgb(0xff, 0xff, 0xff) : Color.rgb(0x99, 0x99, 0x99));			
	    	
	    	drawLabel(rightText, (getWidth() * 3)/4, (int)(4 * density + 0.5f) + (getHeight()/2), canvas, paint);
		}
		
	}	// draw
	
	// * Touch handler
	public boolean onTouch(View v, MotionEvent event)
	{
		int touchX;
		int diff;
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			
			// A press within one second of the last press or release is ignored, and dragging
			// stays false for that gesture.
			if (System.currentTimeMillis() - lastTapTime < 1000)
				break;

			lastTapTime = System.currentTimeMillis();

			dragging = true;

			touchX = (int)event.getX();
			// Moves are measured from this press. touchOffset then tracks the last x used.
			touchOffset = touchX;
			
			// The handle is only marked pressed when the touch lands on it.
			if (touchX >= handleX && touchX <= handleX + pressedHandle.getWidth())
			{
				handlePressed = true;
			}

			handleMoved = false;
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchX = (int)event.getX();
			
			handleMoved = true;
			
			diff = touchX - touchOffset;
						
			// A move that would push the handle past either end is dropped entirely and
			// touchOffset is kept, so the next move is measured from the last accepted x. Moves
			// apply after any press, not only one that lands on the handle.
			if (handleX + diff >= 0 && handleX + diff <= getWidth() - pressedHandle.getWidth())
			{
				handleX = handleX + diff;
				touchOffset = touchX;
			}
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			if (dragging || handleMoved)
			{
				handlePressed = false;
				dragging = false;
				
				if (mode == 0)
				{
					// Snaps to the nearer end, with the split at the middle of the travel.
					if (handleX < (getWidth() - pressedHandle.getWidth())/2)
					{
						handleX = 0;
						position = 0;
					}
					else
					{
						position = 2;
						handleX = getWidth() - pressedHandle.getWidth();
					}
				
					// A press and release within 500 ms without any move counts as a tap and flips
					// to the other end. Example: a handle resting at 0 snaps back to 0, then the
					// tap sends it to 2.
					if (!handleMoved && System.currentTimeMillis() - lastTapTime <= 500)
					{
						if (position == 0)
						{
							position = 2;
							handleX = getWidth() - pressedHandle.getWidth();
						}
						else
						{
							position = 0;
							handleX = 0;
						}
					}
				}
				else
				{
					// Three stops: a handle centre in the left third goes to 0, in the middle
					// third to 1, and otherwise to 2.
					if (handleX + pressedHandle.getWidth()/2 <= getWidth()/3)
					{
						handleX = 0;
						position = 0;
					}
					else if (handleX + pressedHandle.getWidth()/2 <= getWidth() * 2 / 3)
					{
						handleX = (getWidth() - pressedHandle.getWidth())/2;
						position = 1;
					}
					else
					{
						handleX = getWidth() - pressedHandle.getWidth();
						position = 2;
					}
				}
				
				if (lastPosition != position)
				{
					lastPosition = position;
					
					if (handler != null)
						handler.onPositionChanged(position);
				}
				
				// Stamped again on release, so a press within a second of letting go is ignored.
				lastTapTime = System.currentTimeMillis();
			}
			break;
		}
		
		invalidate();
		
		return true;
		
	}	// onTouch
	
	// * Draws the labels
	protected void drawLabel ( final String label, int x, int y, Canvas canvas, Paint paint )
	{
		Rect bounds = new Rect();
		
		paint.getTextBounds(label, 0, label.length(), bounds);
		// Centres the text on x using half its bounds width and lifts it by half its bottom bound.
		canvas.drawText(label, x - bounds.right/2, y - bounds.bottom/2, paint);
		
	}	// drawLabel
	
	// * Overrides onMeasure event
	protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = pressedHandle.getWidth();

		// Two handle widths in mode 0 and three otherwise; the height is the background image's
		// own height, which replaces what super.onMeasure set.
		setMeasuredDimension((mode == 0 ? 2 : 3) * w, background.getIntrinsicHeight());
		
	}	// onMeasure
	
}	// CustomTicker
