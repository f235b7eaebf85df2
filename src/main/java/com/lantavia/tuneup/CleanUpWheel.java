/*
 * Draws a wheel whose centre sits on the view's top edge, with four labels around it; dragging
 * turns it, and on release it snaps to a quarter turn and moves the selected position. Touch
 * handling writes the rotation and position state that onDraw reads, while onDraw records the
 * centre that the next move's angle is measured around. The handler is asked for a byte count on
 * each position change and on refresh or setHandler. The count is shown in megabytes under the
 * selected label while no finger is down.
 */
package com.lantavia.tuneup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CleanUpWheel extends View implements View.OnTouchListener
{
	public static final int POSITION_ALL = 0;
	public static final int POSITION_APPS = 1;
	public static final int POSITION_CACHE = 2;
	public static final int POSITION_DOWNLOADS = 3;

	/**
	 * Returns a byte count for the position; a negative value hides the size text.
	 */
	public interface Handler
	{
		long onPositionChanged(int nPosition);
	}

	private float m_fStartX;
	private float m_fStartY;
	/**
	 * Degrees of the drag in progress, measured from the touch-down point; m_nRotation holds
	 * committed quarter turns, kept between -359 and 359 by the modulo on release.
	 */
	private int m_nTempRotation = 0;
	private int m_nRotation = 0;
	private int m_nPosition = POSITION_ALL;
	/**
	 * True while no finger is down; the slice and the size text are drawn only then.
	 */
	private boolean m_bReleased;
	private float m_fCenterX;
	private float m_fCenterY;
	private long m_lSize;

	private Context m_pContext;
	private Bitmap m_imgWheel;
	private Bitmap m_imgSlice;
	private String m_arrStrings[];
	private Handler m_pHandler;
	
	public CleanUpWheel(Context context)
	{
		this(context, null);
	}
	
	public CleanUpWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_pContext = context;

		m_imgWheel = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.wheel)).getBitmap();
		m_imgSlice = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.slice)).getBitmap();
	    	   
    	m_arrStrings = new String[4];
    	m_arrStrings[0] = context.getString(R.string.cleanup_all);
		m_arrStrings[1] = context.getString(R.string.cleanup_cache);
		m_arrStrings[2] = context.getString(R.string.cleanup_applications);
		m_arrStrings[3] = context.getString(R.string.cleanup_downloads);
		
		m_bReleased = true;
		setOnTouchListener(this);
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_fStartX = event.getX();
			m_fStartY = event.getY();
			m_bReleased = false;
			break;
		case MotionEvent.ACTION_UP:
			//snap to nearest rotation
			if (m_nTempRotation < -45)
			{
				m_nTempRotation = -90;
				// Adding 3 rather than subtracting 1 keeps the modulo non-negative: position 0
				// turned the other way becomes 3. Here position 3 dragged past -45 becomes 0.
				m_nPosition = (m_nPosition + 1) % 4;
			}
			else if (m_nTempRotation > 45)
			{
				m_nTempRotation = 90;
				m_nPosition = (m_nPosition + 3) % 4;
			}
			else
				m_nTempRotation = 0;
			m_nRotation = (m_nRotation + m_nTempRotation) % 360;
			m_nTempRotation = 0;
			if(m_pHandler != null)
				m_lSize = m_pHandler.onPositionChanged(m_nPosition);
			
			m_bReleased = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			// a cancelled drag leaves the wheel where it was
			m_nTempRotation = 0;
			m_bReleased = true;
			break;
		case MotionEvent.ACTION_MOVE:
			//compute the rotation for temprotation
			float currentX = event.getX();
			float currentY = event.getY();
			// atan2 takes x first, so the angle is measured from the downward axis; the difference
			// to the touch-down angle is recomputed from scratch on every move, not accumulated.
			double angleNew = Math.atan2(currentX - m_fCenterX, currentY - m_fCenterY);
			double angleOld = Math.atan2(m_fStartX - m_fCenterX, m_fStartY - m_fCenterY);
			double angleDiff = angleNew - angleOld;
			
			//convert to degrees
			double angle = -Math.toDegrees(angleDiff);
			m_nTempRotation = (int) angle;		
		}
		
		invalidate();
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
		
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Set here and used by onTouch, so angles use the centre from the most recent draw.
		m_fCenterX = getWidth() / 2;
		m_fCenterY = 0;
				
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(255, 24, 24, 24);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		Matrix matrix = new Matrix();
		// Rotates about the bitmap's own centre, then shifts it so that centre lands at the top
		// middle of the view.
		matrix.postRotate(m_nTempRotation + m_nRotation, ((int)m_imgWheel.getWidth())/2, ((int)m_imgWheel.getHeight())/2);
		matrix.postTranslate((getWidth() - m_imgWheel.getWidth()) / 2, -(int)m_imgWheel.getHeight()/2);
		canvas.drawBitmap(m_imgWheel, matrix, paint);
		
		if (m_bReleased)
		{
			float left = (getWidth() - m_imgSlice.getWidth()) / 2;
			float top = getHeight() - m_imgSlice.getHeight();
			canvas.drawBitmap(m_imgSlice, left, top, paint);				
		}

		paint.setColor(Color.WHITE);
		// Labels turn only with the drag in progress; each committed quarter turn instead shifts
		// which string is drawn first, through m_nPosition.
		canvas.rotate(m_nTempRotation, m_fCenterX, m_fCenterY);

		for (int i = 0; i < 4; i++)
		{
			// i = 0 draws the selected label below the centre, and each pass rotates the canvas a
			// further 90 degrees for the next one.
			String strText = m_arrStrings[(m_nPosition+i) % 4];
			paint.setTextSize(18);
			Rect rText = new Rect();
			paint.getTextBounds(strText, 0, strText.length(), rText);
			canvas.drawText(strText, m_fCenterX - rText.right / 2, m_fCenterY + m_imgWheel.getHeight() / 2.6f - rText.bottom, paint);
			if (i == 0 && m_bReleased && m_lSize >= 0)
			{
				// Bytes to megabytes: 5,242,880 gives 5.0 for the cleanup_size format.
				float lg = (float) m_lSize / (1024.0f * 1024.0f);
				
				strText = String.format(m_pContext.getString(R.string.cleanup_size), lg);  
				paint.setTextSize(20);				
				paint.getTextBounds(strText, 0, strText.length(), rText);
				canvas.drawText(strText, m_fCenterX - rText.right / 2, m_fCenterY + m_imgWheel.getHeight() / 2.2f + rText.bottom/2, paint);					
			}
			canvas.rotate(90, m_fCenterX, m_fCenterY);
		}
	}	
	
	/**
	 * Needs a handler already set; queries it again and redraws.
	 */
	public void refresh()
	{
		m_lSize = m_pHandler.onPositionChanged(m_nPosition);
		invalidate();
	}
	
	public void setHandler(Handler pHandler)
	{
		m_pHandler = pHandler;
		m_lSize = m_pHandler.onPositionChanged(m_nPosition);
		invalidate();
	}
	
	/**
	 * Same query as refresh but without invalidate, for callers that redraw later themselves.
	 */
	public void forceRefresh()
	{
		m_lSize = m_pHandler.onPositionChanged(m_nPosition);		
	}
	
	/**
	 * Arguments map to indices 0 to 3, which m_nPosition indexes into.
	 */
	public void setTexts(int nStr0, int nStr1, int nStr2, int nStr3)
	{
	    m_arrStrings[0] = m_pContext.getString(nStr0);
	    m_arrStrings[1] = m_pContext.getString(nStr1);
	    m_arrStrings[2] = m_pContext.getString(nStr2);
	    m_arrStrings[3] = m_pContext.getString(nStr3);
		invalidate(); 
	}       
	
	public void setImages(int nWheelImage, int nSliceImage)
	{
		m_imgWheel = ((BitmapDrawable)m_pContext.getResources().getDrawable(nWheelImage)).getBitmap();
		m_imgSlice = ((BitmapDrawable)m_pContext.getResources().getDrawable(nSliceImage)).getBitmap();
		invalidate();
	}
}
