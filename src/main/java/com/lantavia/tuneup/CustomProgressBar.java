/*
 * Draws a nine-patch frame stretched over the whole view, with a fill nine-patch inset by 2 pixels
 * whose right edge follows the percentage from setProgress.
 */
package com.lantavia.tuneup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View
{
	private NinePatchDrawable m_progressBk;
	private NinePatchDrawable m_progressFill;
	private int m_nProgress;

	public CustomProgressBar(Context context)
	{
		super(context);
	}
	
	/**
	 * The drawables are loaded here, in the constructor used when the view is inflated from a
	 * layout.
	 */
	public CustomProgressBar(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		m_progressBk = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_bar_container);
		m_progressFill = (NinePatchDrawable) getResources().getDrawable(R.drawable.malware_scanner_progress);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		m_progressBk.setBounds(0, 0, getWidth(), getHeight());
		m_progressBk.draw(canvas);
		
		// The right edge is width times progress over 100, minus 2 (200 wide at 50 gives 98), but
		// never less than half the fill's natural width, so 0 still shows a stub.
		m_progressFill.setBounds(2,
				2,
				Math.max(getWidth()*m_nProgress/100 - 2, m_progressFill.getIntrinsicWidth()/2),
				getHeight() -2
				);
		m_progressFill.draw(canvas);
	}
	
	public void setProgress(int nProgress)
	{
		m_nProgress = nProgress;
		invalidate();
	}
}
