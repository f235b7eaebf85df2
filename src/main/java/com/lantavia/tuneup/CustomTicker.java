/*
 * Draws a background bitmap with a handle that snaps to two stops (left and right) or three stops
 * (left, middle and right). Pressing on the handle shows the pressed bitmap, and each move snaps
 * the position to the nearest stop for the current type. Lifting or cancelling the touch releases
 * the handle and calls the handler only when the position differs from the last reported or set
 * one. draw recomputes the handle offset from the position on every frame, so setting the position
 * only needs invalidate.
 */
package com.lantavia.tuneup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomTicker extends View implements View.OnTouchListener {

	/**
	 * Receives one of the POS_ constants after a touch gesture changes the position; setPosition
	 * never calls it.
	 */
	public interface Handler {
		void onTickerChanged(int position);
	}
	
	public static final int POS_LEFT 	= 0;
	public static final int POS_MIDDLE 	= 1;
	public static final int POS_RIGHT	= 2;
	
	public static final int TICKER_DWO 	= 0;
	public static final int TICKER_TRIO = 1;


	public CustomTicker(Context context) {
		this(context, null);
	}


	public CustomTicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_bmpBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.ticker_dwo_background);
		m_handleNormal = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ticker_handle_normal)).getBitmap();
		m_handleClick = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ticker_handle_click)).getBitmap();
		this.setOnTouchListener(this);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The offset comes from m_nPosition on each draw and overrides what onTouch stored; with
		// width 200 and handle 40, the middle offset is 80 and the right offset is 160.
		if (m_nPosition == POS_LEFT)
			m_nSliderPosition = 0;
		if (m_nPosition == POS_MIDDLE)
			m_nSliderPosition = (getWidth() - m_handleClick.getWidth()) / 2;
		if (m_nPosition == POS_RIGHT)
			m_nSliderPosition = getWidth() - m_handleClick.getWidth();
		
		Paint pSmoothPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        pSmoothPaint.setAntiAlias( true );		// enhance drawing
        pSmoothPaint.setFilterBitmap( true );	// enhance image

		canvas.drawBitmap(m_bmpBackground, 0, 0, pSmoothPaint);
		canvas.drawBitmap(m_bSliderClicked ? m_handleClick : m_handleNormal, m_nSliderPosition, 0, pSmoothPaint); 
	}

	public boolean onTouch(View v, MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) e.getX();
			// A press counts only inside the handle's horizontal span; y is not checked.
			if (x >= m_nSliderPosition && x <= m_nSliderPosition + m_handleClick.getWidth()) {
				m_bSliderClicked = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) e.getX();
			// Moves past the range where the handle fits are ignored, so the last stop is kept.
			if (x < 0 || x > getWidth() - m_handleClick.getWidth())
				break;

			int sliderPos = x;
			if (m_nType == TICKER_DWO) {
				// Two stops: the touch x is compared with the middle offset; with width 200 and
				// handle 40, x below 80 goes left, otherwise right.
				if (sliderPos < (getWidth() - m_handleClick.getWidth()) / 2) {
					m_nPosition = POS_LEFT;
					sliderPos = 0;
				} else {
					m_nPosition = POS_RIGHT;
					sliderPos = getWidth() - m_handleClick.getWidth();
				}
			} else {
				// Three stops: the handle centre is compared with the quarter points; with width
				// 200 and handle 40, x=20 gives centre 40, so left; x=100 gives 120, so middle;
				// x=140 gives 160, so right.
				if (sliderPos + m_handleClick.getWidth() / 2 <= getWidth() / 4) {
					sliderPos = 0;
					m_nPosition = POS_LEFT;
				} else if (sliderPos + m_handleClick.getWidth() / 2 <= 3 * getWidth() / 4) {
					m_nPosition = POS_MIDDLE;
					sliderPos = (getWidth() - m_handleClick.getWidth()) / 2;
				} else {
					m_nPosition = POS_RIGHT;
					sliderPos = getWidth() - m_handleClick.getWidth();
				}
			}
			m_nSliderPosition = sliderPos;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			m_bSliderClicked = false;
			// Repeating a gesture that ends on the same stop does not notify the handler again.
			if (m_nPrevPosition != m_nPosition) {
				m_nPrevPosition = m_nPosition;
				if (m_pHandler != null) {
					m_pHandler.onTickerChanged(m_nPosition);
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The size is fixed to the background bitmap, whatever the parent's specs allow.
		setMeasuredDimension(m_bmpBackground.getWidth(),
				m_bmpBackground.getHeight());
	}
	
	public void setPosition(int position) {
		m_nPosition = position;
		// Updating the previous value too stops a programmatic change from later being reported as
		// a touch change.
		m_nPrevPosition = position;
		invalidate();
	}
	
	public int getPosition() {
		return m_nPosition;
	}
	
	public void setType(int type) {
		// The position is kept, so a middle position drawn after switching to two stops still
		// places the handle in the middle.
		if (m_nType == type) return;
		m_nType = type;
		
		if (m_nType == TICKER_DWO) {
			m_bmpBackground = BitmapFactory.decodeResource(getResources(),
					R.drawable.ticker_dwo_background);
		} else {
			m_bmpBackground = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.ticker_tri_background)).getBitmap();
		}
		invalidate();
	}
	
	public void setHandler(Handler handler) {
		m_pHandler = handler;
	}

	private Bitmap m_bmpBackground, m_handleNormal, m_handleClick;
	private int m_nPosition, m_nSliderPosition, m_nType, m_nPrevPosition;
	private boolean m_bSliderClicked;
	private Handler m_pHandler;
	
}
