/*
 * Draws a per-day bar chart of data usage with two draggable handles that select a date range, and
 * shows how much was used between them. setData supplies the DailyUsage points, the period from
 * DataPlanUsage and the quota passed on to ChartSlider. onDraw places the chart above a 70 dp
 * strip and draws the grid, bars, range overlay, limit text and slider, then the range text and
 * handles. Touches go to the slider and also move the handles, which snap to day boundaries;
 * leftX, rightX, chartTop and maxUnits are shared by the touch and draw paths.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lantavia.tuneup.R;
import com.lantavia.tuneup.core.DataPlanUsage;

import app.usage.monitor.DailyUsage;

import java.util.Date;
import java.util.List;

public class NetworkChart extends View implements ChartHost
{	
	private ChartSlider slider;
	
	private Context context;
	private boolean draggingLeft;
	private boolean draggingRight;
	private Bitmap handleBitmap;
	/**
	 * Replaced in the constructor by half the handle width, so a handle centred on the first or
	 * last grid line stays inside the view.
	 */
	int margin = 35;
	private Paint paint;
	/**
	 * y of the chart's bottom edge, set in onDraw to the height minus 70 dp; it is 0 until the
	 * first draw, and the touch hit test reads it.
	 */
	private int chartTop;
	/**
	 * Pixel x of the range handles, on day boundaries margin + k * unitWidth; the drag checks keep
	 * leftX below rightX.
	 */
	private int leftX;
	private int rightX;
	private long quotaUnit;
	private long quotaValue;
	private DataPlanUsage usage;
	private List points;
	private NinePatchDrawable sliderBackground;
	private NinePatchDrawable sliderFill;
	/**
	 * Number of days in the plan period, from getTotalDays; the chart has one grid column per day.
	 */
	private int maxUnits;
	
	private String gbLimitFormat;
	private String mbLimitFormat;
	
	/**
	 * Width recorded by adjustForResize; it is 0 until the first draw.
	 */
	private int lastWidth;
	
	public NetworkChart(Context context) {
		this(context, null);
	}	// constructor
	
	// * Class constructor
	public NetworkChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
		
		// load bitmaps
		sliderBackground = (NinePatchDrawable)getResources().getDrawable(R.drawable.networksliderbk);
		sliderFill = (NinePatchDrawable)getResources().getDrawable(R.drawable.networkfill);
		
		handleBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.network_handle)).getBitmap();
		
		margin = handleBitmap.getWidth()/2;
		
		slider = new ChartSlider ( context, this );
	
		leftX = margin;

		gbLimitFormat = context.getString(R.string.network_gb_limit);
		mbLimitFormat = context.getString(R.string.network_mb_limit);
		
	}	// constructor
	
	public int getChartWidth() { return getWidth(); }
	/**
	 * The chart height is chartTop, which stays 0 until onDraw has run.
	 */
	public int getChartHeight() { return chartTop; }

	@Override
	public int dpToPx(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	public void setData (long usedThisMonth, long quota, long quotaUnit, long lastMonth, List points, DataPlanUsage usage, DataPlanHost dataPlanHost)
	{		
		leftX = margin;
		// Before layout getWidth() is 0, so rightX becomes 0; onDraw treats 0 as unset and moves
		// it to the right margin.
		rightX = Math.max(0, getWidth() - margin);
	
		this.quotaValue = quota;
		this.quotaUnit = quotaUnit;
		this.usage = usage;
		this.points = points;
		
		// The quota reaches the slider in bytes: quotaUnit 0 means MB and anything else GB, so
		// quota 2 with unit 1 becomes 2 * 1024^3 = 2147483648.
		slider.setData(this.quotaValue * 1024 * 1024 * (this.quotaUnit == 0 ? 1 : 1024), lastMonth, dataPlanHost);
	
		maxUnits = this.usage.getTotalDays();
		
		invalidate();
	}	// setData
	
	/**
	 * Needs setData to have run first, because usage is read here; the value goes to the slider
	 * unchanged.
	 */
	public void setQuota ( long quota )
	{
		slider.setQuota(quota);
		
		maxUnits = usage.getTotalDays();
		
		invalidate();
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// Stops a scrolling parent from taking over the gesture while a handle or the slider is
		// being dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		
		int action = event.getAction();
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			slider.onTouchDown(x, y);
			
			// A press counts as on a handle when it falls in the band from chartTop down one
			// handle height and within half a handle width of the handle's x; if both handles
			// match, moves drive the right one.
			if (y >= chartTop && y <= (chartTop + handleBitmap.getHeight()))
			{
				if (x > (leftX - handleBitmap.getWidth()/2) && x < (leftX + handleBitmap.getWidth()/2))
					draggingLeft = true;
				
				if (x > (rightX - handleBitmap.getWidth()/2) && x < (rightX + handleBitmap.getWidth()/2))
					draggingRight = true;
			}
			
			break;
		
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			draggingLeft = false;
			draggingRight = false;
			
			slider.onTouchUp(x, y);
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			if (draggingRight)
			{
				// Snaps the finger to the day boundary at or left of it: with width 400, margin 20
				// and 30 days, unitWidth is 12, and x 75 gives day 4, so newX is 68. The move is
				// accepted only inside the margins and strictly right of the left handle.
				float unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
				int dx = (int)((x - margin)/unitWidth); 
				int newX = (int)(dx * unitWidth + margin);

				if (newX >= margin && newX <= getWidth() - margin && newX > leftX)
					rightX = newX;				
			}
			
			else if (draggingLeft)
			{
				float unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
				int dx = (int)((x - margin)/unitWidth); 
				int newX = (int)(dx * unitWidth + margin);

				// Same snap, kept strictly left of the right handle so the range never shrinks to
				// zero days.
				if (newX >= margin && newX <= getWidth() - margin && newX < rightX)
					leftX = newX;								
			}
				 
			slider.onTouchMove(x, y);
			
			break;
		}

		invalidate();
		
		return true;
	}	// onTouchEvent
	
	// * Overrides onDraw method
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		chartTop = getHeight() - dpToPx(70);
		
		if (rightX == 0)
			rightX = getWidth() - margin;
		
		if (paint == null)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}
		
		paint.setARGB(0xff, 0x71, 0x95, 0xb1);
		
		canvas.drawRect(0, 0, getWidth(), chartTop, paint);
		
		paint.setARGB(0xff, 0x1a, 0x1a, 0x1a);
		
		// Drawn 1 px inside the first rect, which leaves a border in the lighter colour.
		canvas.drawRect(1, 1, getWidth() - 1, chartTop - 1, paint);
				
		paint.setARGB(0xff, 0x2e, 0x2e, 0x2e);
		
		float unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
		// maxUnits + 1 lines mark the edges of every day column.
		for(int i = 0; i < maxUnits + 1; i++)
		{
			canvas.drawLine(margin + i * unitWidth, 1, margin + i * unitWidth, chartTop - 1, paint);
		}
		
		// Without points, only the empty grid is drawn.
		if (points == null)
			return;
		
		if (slider.getMaxValue() > 0)
			drawUsageBars(canvas);

		// Handles are rescaled before the overlay and the handle drawing that use them.
		adjustForResize();
		
		paint.setARGB(0x3c, 0xff, 0xff, 0xff);
		
		canvas.drawRect(leftX, 1, rightX, chartTop, paint);
		
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		
		drawLimitText(canvas);
		
		if (slider.getMaxValue() > 0)
			slider.draw(canvas, paint, getWidth(), chartTop);
		
		drawConsumedInfo(canvas);
		
	}	// onDraw
	
	/**
	 * Cosine easing between d1 and d2: fraction 0 gives d1, 1 gives d2 and 0.5 their midpoint,
	 * with a flat start and end.
	 */
	double interpolate(double d1,double d2, double fraction)
	{
        double value = (1- Math.cos(Math.PI * fraction))/2;
        return d1*(1-value) + d2*value;
    }
	
	// * Draws the usage bars
	protected void drawUsageBars(Canvas canvas)
	{
		long high;
		long low;
		
		float unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
		
		paint.setARGB(0xff, 0x03, 0x8f, 0xe0);
		
		// Draws at most maxUnits days, even if more points exist.
		for(int i = 0; i <= points.size() - 1 && i < maxUnits; i++)
		{
	        high = Math.max(((DailyUsage) points.get(i)).getBytes(), 0);
			
			low = 0;
			// Each day's bar curves from its own value to the next day's; the last day, or a next
			// value of 0, gives a flat bar at its own height.
			if(i < points.size() - 1)
				low = Math.max(((DailyUsage) points.get(i+1)).getBytes(), 0);

			if(low == 0 && high != 0)
				low = high;
			
			// Scales bytes to pixels against the slider's maximum with 4 px spare: chartTop 300,
			// maximum 1000 and 500 bytes give 148.
			high = (chartTop - 4) * high / slider.getMaxValue();
			low = (chartTop - 4) * low / slider.getMaxValue();
			
			// Fills the column with vertical lines every half pixel, each as tall as the eased
			// value at that point.
			for(float x = 0; x < unitWidth; x += 0.5)
			{
				long v = (long)interpolate(high, low, (double)x/unitWidth);
				
				canvas.drawLine(i * unitWidth + margin + 1 + x, chartTop - v - 2, i * unitWidth + margin + 1 + x, chartTop - 2, paint);
			}
		}
		
	}	// drawUsageBars
	
	// * Draws the limit text
	protected void drawLimitText (Canvas canvas)
	{
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setTextSize(dpToPx(11));		
		canvas.drawText(getLimitText(), dpToPx(3), dpToPx(10), paint);		
	}	// drawLimitText
	
	protected String getLimitText ()
	{
		// Empty when there is no quota; unit 1 selects the GB format and any other unit the MB
		// one.
		return quotaValue == 0 ? "" : String.format(quotaUnit == 1 ? gbLimitFormat : mbLimitFormat, quotaValue);
	}	// getLimitText
	
	protected void drawConsumedInfo ( Canvas canvas )
	{
		try
		{
			if (points.size() == 0)
				return;
		
			paint.setARGB(0xff, 0xff, 0xff, 0xff);
			String msTillConsumedFormat = context.getString(R.string.network_about_mb_consumed);
			long resourceUsage;
			
			float unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
			
			// The +1 offsets the truncation from snapping: with unitWidth 12.5 and margin 20, day
			// 3 sits at int(57.5) = 57, where (57 - 20) / 12.5 = 2.96 would give day 2, while 38 /
			// 12.5 gives 3.
			int leftIndex = (int)((leftX - margin + 1)/unitWidth);
			int rightIndex = (int)((rightX - margin + 1)/unitWidth);

			// A handle out of range skips the text, strip and handles for this frame.
			if (rightIndex - 1 >= points.size() || leftIndex - 1 >= points.size() || leftIndex < 0 || rightIndex < 0)
				return;
			
			// The dates come from the handle positions before the zero walk below changes the
			// indices.
			Date startDate = usage.getDateAfterDays(leftIndex);
			Date endDate = usage.getDateAfterDays(rightIndex);

			// The amount is the difference of two byte values, so points are read as running
			// totals; start is the value of the day before the left handle, or 0 at the first day.
			long start = leftIndex == 0 ? 0 : ((DailyUsage)points.get(leftIndex - 1)).getBytes();
			
			// A zero start walks back to the nearest earlier non-zero day.
			if (start == 0)
			{
				while (leftIndex > 0 && start == 0)
				{
					start = ((DailyUsage)points.get(leftIndex - 1)).getBytes();
					leftIndex--;
				}
				
				if (start == 0 && leftIndex <= 0)
					start = 0;
			}
			
			long end = ((DailyUsage)points.get(rightIndex - 1)).getBytes();

			// A zero end likewise walks back to the nearest earlier non-zero day.
			if (end == 0)
			{
				while (rightIndex > 0 && end == 0)
				{
					end = ((DailyUsage)points.get(rightIndex - 1)).getBytes();
					rightIndex--;
				}
			}

			// Clamped, so a start above the end shows 0.
			resourceUsage = Math.max(end - start, 0); 
			
			float mb = (float)resourceUsage / (1024.0f * 1024.0f); 
			
			// Above 512 MiB the GB text is used: 805306368 bytes is 768 MB, shown as 0.75.
			if (resourceUsage > 512 * 1024 * 1024)
			{
				mb /= 1024.0f;
				msTillConsumedFormat = context.getString(R.string.network_about_gb_consumed);
			}

			paint.setTextSize(dpToPx(14));
			
			canvas.drawText(String.format(msTillConsumedFormat, usage.formatDate(startDate), usage.formatDate(endDate), mb), dpToPx(5), chartTop + sliderBackground.getIntrinsicHeight() + dpToPx(25), paint);			
			
			// The strip below the chart has a full-width background and the fill between the
			// handles.
			sliderBackground.setBounds(0, chartTop, getWidth(), chartTop + sliderBackground.getIntrinsicHeight());
			sliderBackground.draw(canvas);

			sliderFill.setBounds(leftX, chartTop + 1, rightX, chartTop + sliderBackground.getIntrinsicHeight() - 1);
			sliderFill.draw(canvas);

			// draw the slider
			paint.setTextSize(dpToPx(10));

			// Period start and end dates go at the edges first; each handle and its own date are
			// then drawn over them.
			drawCentered(usage.getStartDateText(), margin, (int)(handleBitmap.getHeight() * 0.5) + chartTop, canvas, paint);
			drawCentered(usage.getEndDateText(), getWidth() - margin, (int)(handleBitmap.getHeight() * 0.5) + chartTop, canvas, paint);

			// Handles are centred on their x and start a quarter of their height above chartTop.
			canvas.drawBitmap(handleBitmap, leftX - handleBitmap.getWidth()/2, chartTop - (int)(handleBitmap.getHeight() * 0.25), paint);
			
			drawCentered(usage.formatDate(startDate), leftX, (int)(handleBitmap.getHeight() * 0.5) + chartTop, canvas, paint);

			canvas.drawBitmap(handleBitmap, rightX - handleBitmap.getWidth()/2, chartTop - (int)(handleBitmap.getHeight() * 0.25), paint);
			
			drawCentered(usage.formatDate(endDate), rightX, (int)(handleBitmap.getHeight() * 0.5) + chartTop, canvas, paint);

		}
		catch (Exception e) { e.printStackTrace(); }
		
	}	// drawConsumedInfo
	
	protected void adjustForResize ( )
	{
		// The first call only records the width.
		if (lastWidth == 0)
		{
			lastWidth = getWidth();
			return;
		}
		
		if (getWidth() != lastWidth)
		{
			// Turns each handle into a day index using the old width, then places it on the same
			// day for the new width: old unitWidth 10, margin 20 and leftX 50 give day 3, and a
			// new unitWidth of 15 gives leftX 65.
			float unitWidth = (float)(lastWidth - margin * 2) / (float)maxUnits;
			
			int leftIndex = (int)((leftX - margin + 1)/unitWidth);
			int rightIndex = (int)((rightX - margin + 1)/unitWidth);

			unitWidth = (float)(getWidth() - margin * 2) / (float)maxUnits;
			
			leftX = (int)(leftIndex * unitWidth + margin); 
			rightX = (int)(rightIndex * unitWidth + margin); 
			
			lastWidth = getWidth();
		}
	}	// adjustForResize
	
	protected void drawCentered(String text, int x, int y, Canvas canvas, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Centres the text on x using half its bounds width and lifts it by half its bottom bound.
		canvas.drawText(text, x - bounds.right/2, y - bounds.bottom/2, paint);
		
	}	// drawCentered
	
}	// NetworkChart
