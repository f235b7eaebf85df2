package com.lantavia.tuneup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantavia.tuneup.core.NetworkImplementation;
import com.lantavia.tuneup.util.NetData;
import com.lantavia.tuneup.util.ParentChart;

import java.util.ArrayList;
import java.util.Date;

public class NetworkChart extends View
	implements ParentChart
{
	int CHART_MARGINS = 35;

	private int m_nChartHeight;

	private int m_nTotalDays;

	//left bar position and right bar position
	private int m_nLeftHandlerX;
	
	private int m_nRightHandlerX;

	//Left and right range handles were selected
	private boolean m_bLeftSelected;
	
	private boolean m_bRightSelected;

	private ArrayList<NetData> m_trafficList;
	
	//Drawable that will be used for the hoz. slider
	private NinePatchDrawable m_imgNetworkSliderBg;

	private NinePatchDrawable m_imgNetworkSliderProgress;
	
	private Bitmap m_imgHandle;
	
	private Context m_context;

	//Class that is responsible for handing of the traffic
	//information for this application.

	private NetworkImplementation m_netImpl;

	//Class that Manages the display of the download limit and alert value
	
	private AlertHandler m_alert;
	
	/**
	 * Constructor method.
	 * 
	 * Loads the images and creates the alert handler, as the attribute constructor does.
	 * @param context
	 */
	public NetworkChart( Context context )
	{
		this( context, null );
	}

	public NetworkChart( Context context, AttributeSet attributes )
	{
		super( context, attributes );
		
		m_context = context;
		m_imgNetworkSliderBg = (NinePatchDrawable) getResources().getDrawable( R.drawable.networksliderbk );

		m_imgNetworkSliderProgress = (NinePatchDrawable) getResources().getDrawable( R.drawable.malware_scanner_progress );
		
		m_imgHandle = ((BitmapDrawable) getResources().getDrawable( R.drawable.network_handle )).getBitmap();
		// Half the handle width, so a handle centred on the first or last day boundary still fits
		// inside the view.
		CHART_MARGINS = m_imgHandle.getWidth() / 2;
		
		m_alert = new AlertHandler( context, this );
		m_nLeftHandlerX = CHART_MARGINS;
	}

	@Override
	public int getChartWidth()
	{
		return getWidth();
	}
	
	@Override
	public int getChartHeight()
	{
		return m_nChartHeight;
	}
	
	
	/**
	 * Init method from this class should be called in order for object
	 * to accept some parameters according to user data.
	 * These are the quota and alert values, the traffic information and
	 * the network implementation.
	 * In this method, we will be calling some other init's in order
	 * to init objects used withing this class.
	 * @param quota	- the quota value
	 * @param alert	- the alert value
	 * @param list - the daily traffic information
	 * @param netImpl - network implementation used to get dates and days
	 * @param alerthandler is the handler from either of activities that
	 * 					uses this traffic handler
	 */
	public void init( long quota, long alert, ArrayList<NetData> list, NetworkImplementation netImpl, AlertHandler.Handler alerthandler )
	{
		//Set Network Interface used to get Network ifnormation
		m_netImpl = netImpl;
		
		//Set Traffic List Using
		m_trafficList = list;

		//init alert handler with user's quota and alert values
		m_alert.init( quota, alert, alerthandler );
		//init total days
		m_nTotalDays = m_netImpl.getTotalDays();

		invalidate();		//repaint
	}


	public void setQuota( long quota )
	{

		//update alert handler with user's quota value
		m_alert.setQuota( quota );
	
		//init total days
		m_nTotalDays = m_netImpl.getTotalDays();
		invalidate();		//repaint
	}

	public boolean onTouchEvent( MotionEvent event )
	{

		int eventaction = event.getAction(); 

		int X = (int)event.getX(); 
		int Y = (int)event.getY(); 

		switch (eventaction ) 
		{ 
			case MotionEvent.ACTION_DOWN:
				m_alert.onMouseDown( X, Y );

				// A handle counts as hit only inside the slider band below the chart and within
				// half a handle width of its centre.
				if( ( Y >= m_nChartHeight ) && ( Y <= m_nChartHeight + m_imgHandle.getHeight() ) )
				{
					if( ( ( X > m_nLeftHandlerX - m_imgHandle.getWidth() / 2 ) ) && ( X < m_nLeftHandlerX + m_imgHandle.getWidth() / 2 ) )
						m_bLeftSelected = true;

					if( ( ( X > m_nRightHandlerX - m_imgHandle.getWidth() / 2 ) ) && ( X < m_nRightHandlerX + m_imgHandle.getWidth() / 2 ) )
						m_bRightSelected = true;
				}
				break; 

			case MotionEvent.ACTION_MOVE:

				// When both handles were hit on the same press, the right handle wins the drag.
				if( m_bRightSelected )
				{
					int nDayWidth = getWidth() - CHART_MARGINS * 2;
					// Pixels per day, e.g. width 330 with margins of 15 leaves 300 px; over 30
					// days dx is 10.
					float dx = (float)nDayWidth / (float)m_nTotalDays;
					
					//round the coordinate to some value so the handle snaps to the day
					int nPos = (int)( (float)( X - CHART_MARGINS ) / dx );
					// Snaps to the day boundary at or left of the finger: X = 47 gives (47 - 15) /
					// 10 = 3, so 15 + 3 * 10 = 45.
					nPos = (int)( CHART_MARGINS + nPos * dx );

					//ignore positions outside the chart and don't let the right handle cross over the left handle
					if( nPos >= CHART_MARGINS && nPos <= getWidth() - CHART_MARGINS && nPos > m_nLeftHandlerX )
						m_nRightHandlerX = nPos;
				}
				else if( m_bLeftSelected )
				{
					int nDayWidth = getWidth() - CHART_MARGINS * 2;
					float dx = (float)nDayWidth / (float)m_nTotalDays;
					
					//round the coordinate to some value so the handle snaps to the day
					int nPos = (int)( (float)( X - CHART_MARGINS ) / dx );
					nPos = (int)( CHART_MARGINS + nPos * dx );

					//ignore positions outside the chart and don't let the left handle cross over the right handle
					if( nPos >= CHART_MARGINS && nPos <= getWidth() - CHART_MARGINS && nPos < m_nRightHandlerX )
						m_nLeftHandlerX = nPos;
				}

				m_alert.onMouseMove( X, Y );
			break; 

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// Releasing or a cancelled gesture ends any drag, so the next move without a fresh
				// press moves neither handle.
				m_bLeftSelected = false;
				m_bRightSelected = false;
				m_alert.onMouseUp( X, Y );  
				break; 
		}
		invalidate();
		// Consuming every event, including the down, keeps the move and up events of the gesture
		// coming to this view.
		return true; 
	}

	/**
	 * on draw call from this method will be override the super class
	 * on draw , from the view class.
	 */
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		//compute the chart height, leaving 70 pixels for the descriptions under it
		m_nChartHeight = getHeight() - 70;

		// Zero means the right handle is still unplaced. The width is only known at draw time, so
		// it starts at the right margin on the first draw.
		if( m_nRightHandlerX == 0 )
			m_nRightHandlerX = getWidth() - CHART_MARGINS;
		
		//init paint variable for painting this object 
		Paint paint;
		paint = new Paint( Paint.ANTI_ALIAS_FLAG );

		paint.setARGB( 0xff, 0x71, 0x95, 0xb1 );
		canvas.drawRect( 0, 0, getWidth(), m_nChartHeight , paint );

		//draw chart background first
		paint.setARGB( 0xff, 0x1a, 0x1a, 0x1a );
		// Insetting by one pixel over the first rectangle leaves a 1 px border in the outer
		// colour.
		canvas.drawRect( 1, 1, getWidth() - 1, m_nChartHeight - 1, paint );
		paint.setARGB( 0xff, 0x2e, 0x2e, 0x2e );

		//find the x offset of day separators
		int nDayWidth = getWidth() - CHART_MARGINS * 2;
		float dx = (float)nDayWidth / (float)m_nTotalDays;

		//draw every day separator
		for( int i = 0 ; i < m_nTotalDays + 1 ; i++ )
			canvas.drawLine( CHART_MARGINS + i * dx, 1, CHART_MARGINS + i * dx, m_nChartHeight - 1, paint );

		//Draw the chart only if a bandwidth theshold has been set
		if( m_alert.getQuota() > 0 )
			drawChart( canvas, paint );
		
		//make a translucent white for the area between the two handlers
		paint.setARGB( 0x3c, 0xff, 0xff, 0xff );
		canvas.drawRect( m_nLeftHandlerX, 1, m_nRightHandlerX, m_nChartHeight, paint );
		paint.setARGB( 0xff, 0xff, 0xff, 0xff );

		//draw the handlers on two sides of the transperency - show 1 pixel line
		canvas.drawRect( m_nLeftHandlerX - 1, 1, m_nLeftHandlerX + 1, m_nChartHeight, paint );
		canvas.drawRect( m_nRightHandlerX - 1, 1, m_nRightHandlerX + 1, m_nChartHeight, paint );
	
		//Draw the alert only if a bandwidth theshold has been set
		if( m_alert.getQuota() > 0 )
			//draw the alert
			m_alert.draw( canvas, paint, getWidth(), m_nChartHeight );
		// Drawn after the alert so the slider, handles and labels sit on top.
		drawTrafficHandles( canvas, paint );
	}

	/**
	 * Draws one bar per day, scaled to the quota value.
	 */
	protected void drawChart( Canvas canvas, Paint paint )
	{
		int nDayWidth = getWidth() - CHART_MARGINS * 2;
		float dx = (float)nDayWidth / (float)m_nTotalDays;

		paint.setARGB( 0xff, 0x03, 0x8f, 0xe0 );

		// Stops at whichever is shorter, the traffic list or the number of days on the chart.
		for( int i = 0; i < m_trafficList.size() && i < m_nTotalDays ; i++ )
		{
			long lValue = m_trafficList.get( i ).getTx() + m_trafficList.get( i ).getRx();
			// Bar height is proportional to the quota: a 200 px chart with traffic at half the
			// quota draws 100 px. The height is widened to long before multiplying, and the quota
			// is above zero whenever this runs.
			lValue = ( (long)m_nChartHeight * lValue ) / (long)m_alert.getQuota();
			canvas.drawRect( CHART_MARGINS + dx * i + 1, m_nChartHeight - lValue, CHART_MARGINS + dx * ( i + 1 ) - 1, m_nChartHeight - 2, paint );
		}
	}


	protected void drawTrafficHandles( Canvas canvas, Paint paint )
	{
		paint.setARGB( 0xff, 0xff, 0xff, 0xff );
		String formatter = m_context.getString( R.string.network_about_mb_consumed );

		int nDayWidth = getWidth() - CHART_MARGINS * 2;
		float dx = (float)nDayWidth / (float)m_nTotalDays;

		int nStart = (int)( (float)( m_nLeftHandlerX - CHART_MARGINS + 1 ) / dx );
		// The extra pixel keeps a handle snapped exactly on a boundary from landing one day early
		// through float rounding, e.g. (45 - 15 + 1) / 10 = 3.1 gives day 3.
		int nStop = (int)( (float)( m_nRightHandlerX - CHART_MARGINS + 1 ) / dx );

		// Dates use the unclamped day indexes, while the traffic entries below are clamped to the
		// last list entry.
		Date dStart = m_netImpl.getDateAt( nStart );
		Date dStop = m_netImpl.getDateAt( nStop );

		if( m_trafficList.size() != 0 )
		{
			if( nStart >= m_trafficList.size() )
				nStart = m_trafficList.size() - 1;
			if( nStop >= m_trafficList.size() )
				nStop = m_trafficList.size() - 1;
			
			//init rx from first bar
			NetData ndStart = m_trafficList.get( nStart );
			NetData ndStop = m_trafficList.get( nStop );

			// The consumed amount is the difference between the Rx + Tx totals of the two selected
			// entries.
			long lTraffic = ( ndStop.getRx() + ndStop.getTx() ) - ( ndStart.getRx() + ndStart.getTx() );
			float fTraffic = lTraffic / ( 1024.0f * 1024.0f ) ;

			// Above 512 MB the value is shown in GB instead, e.g. 768 MB prints as 0.75.
			if( lTraffic > 512 * 1024 * 1024 )
			{
				fTraffic /= 1024.0f;
				formatter = m_context.getString( R.string.network_about_gb_consumed );
			}			

			canvas.drawText( String.format( formatter
							, m_netImpl.getDate( ndStart.getDate() )
							, m_netImpl.getDate( ndStop.getDate() )
							, fTraffic )
							, 5.0f, m_nChartHeight + (int)( m_imgNetworkSliderBg.getIntrinsicHeight() * 1.4 ), paint );
		}

		//draw slider
		m_imgNetworkSliderBg.setBounds( 0, m_nChartHeight, getWidth(), m_nChartHeight + m_imgNetworkSliderBg.getIntrinsicHeight() );
		m_imgNetworkSliderBg.draw( canvas );

		m_imgNetworkSliderProgress.setBounds( m_nLeftHandlerX, m_nChartHeight + 1, m_nRightHandlerX, m_nChartHeight + m_imgNetworkSliderBg.getIntrinsicHeight() - 1 );
		m_imgNetworkSliderProgress.draw( canvas );

		drawTextXY( m_netImpl.getStartDate(), CHART_MARGINS, m_nChartHeight + (int)( m_imgHandle.getHeight() * 0.5 ), canvas, paint );
		drawTextXY( m_netImpl.getEndDate(), getWidth() - CHART_MARGINS, m_nChartHeight + (int)( m_imgHandle.getHeight() * 0.5 ), canvas, paint );

		// The handle image overlaps the chart bottom by a quarter of its height and is centred on
		// the handle position.
		canvas.drawBitmap( m_imgHandle, m_nLeftHandlerX - m_imgHandle.getWidth() / 2, m_nChartHeight - (int)( m_imgHandle.getHeight() * 0.25 ), paint );
		drawTextXY( m_netImpl.getDate( dStart ), m_nLeftHandlerX , m_nChartHeight + (int)( m_imgHandle.getHeight() * 0.5 ), canvas, paint );
		
		canvas.drawBitmap( m_imgHandle, m_nRightHandlerX - m_imgHandle.getWidth() / 2, m_nChartHeight - (int)( m_imgHandle.getHeight() * 0.25 ), paint );
		drawTextXY( m_netImpl.getDate( dStop ), m_nRightHandlerX, m_nChartHeight + (int)( m_imgHandle.getHeight() * 0.5 ), canvas, paint );
	}

	protected void drawTextXY( String str, int x, int y, Canvas canvas, Paint paint )
	{
      Rect bounds = new Rect();
      paint.getTextBounds( str, 0, str.length(), bounds );

      // Centres the text on x and shifts it up by half its bottom extent from y.
      canvas.drawText( str, x - bounds.right / 2, y - bounds.bottom / 2, paint );
	}
}
