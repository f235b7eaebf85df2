/*
 * Keeps an alert size and a marker position in step. setData stores quota, size and handler, and
 * setQuota resets the size to 70 percent of the quota and places the marker; otherwise the first
 * draw places it from the stored size. Touch down, move and up drag the marker. Each accepted move
 * recomputes the size, and the handler is told on release.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.lantavia.tuneup.R;
import com.lantavia.tuneup.util.Trace;

/**
 * Draggable alert marker over a chart; its top edge m_nY maps to an alert size as a fraction of
 * the quota, with the chart bottom meaning zero.
 */
public class ChartSlider
{

	private DataPlanHost	m_handler;
	/**
	 * Used as a divisor when placing the marker, so it must be nonzero before draw or setQuota.
	 */
	private long	m_lQuotaSize;
	private long	m_lAlertSize;
	private int		m_nY;
	/**
	 * The y of the last accepted touch point, which each move is measured against.
	 */
	private int				m_nPrevY;
	// 0 = normal image, 1 = pressed image
	private int				m_nPressed;
	private ChartHost		m_pChart;
	private Bitmap[]		m_arrImages;

	public ChartSlider(Context pContext, ChartHost pChart)
	{
		m_pChart = pChart;
		m_nY = -1;
		m_lQuotaSize = 0;
		m_lAlertSize = 0;

		m_nPressed = 0;
		m_arrImages = new Bitmap[2];
		m_arrImages[0] = ((BitmapDrawable) pContext.getResources().getDrawable(R.drawable.alert_normal)).getBitmap();
		m_arrImages[1] = ((BitmapDrawable) pContext.getResources().getDrawable(R.drawable.alert_click)).getBitmap();
	}

	public void onTouchDown(int nX, int nY)
	{
		// A press counts only inside the marker's vertical band, and x is ignored.
		if (nY > m_nY && nY < m_nY + m_arrImages[0].getHeight())
		{
			m_nPrevY = nY;
			m_nPressed = 1;
		}
	}

	public void onTouchMove(int nX, int nY)
	{
		if (m_nPressed == 1)
		{
			// Moves by the delta since the last accepted point, and keeps the marker strictly
			// between the chart top and chart height minus image height.
			int nTempY = m_nY + nY - m_nPrevY;
			// With height 200 and image 20, y must stay from 1 to 179. A rejected move also leaves
			// m_nPrevY alone, so the drag resumes only once the finger comes back in range.
			if (nTempY > 0 && nTempY < m_pChart.getChartHeight() - m_arrImages[0].getHeight())
			{
				m_nY = nTempY;
				m_nPrevY = nY;
				computeAlert();
			}
		}
	}

	public void onTouchUp(int nX, int nY)
	{
		if (m_nPressed == 1)
		{
			// The handler hears the new size only on release, not during the drag.
			if (m_handler != null)
				m_handler.onAdditionalSizeChanged(m_lAlertSize);
			m_nPressed = 0;
		}
	}

	public void draw(Canvas canvas, Paint paint, int w, int h)
	{
		// -1 means not yet placed, so the position comes from the alert size. This needs a nonzero
		// quota.
		if (m_nY == -1)
			m_nY = (int) (m_pChart.getChartHeight() - (m_lAlertSize * m_pChart.getChartHeight()) / m_lQuotaSize) - m_arrImages[0].getHeight();
		Bitmap bmp = m_arrImages[m_nPressed];
		Rect rRect = new Rect(1, m_nY, m_pChart.getChartWidth() - 1, m_nY + bmp.getHeight());
		canvas.drawBitmap(bmp, null, rRect, paint);

		paint.setColor(Color.WHITE);
		String strAlert = getAlertText();
		// The same Rect now receives the text bounds, so its right edge serves as the text width
		// below.
		paint.getTextBounds(strAlert, 0, strAlert.length(), rRect);

		canvas.drawText(strAlert, (w - rRect.right) / 2 + 1, m_nY + (bmp.getHeight() - rRect.bottom) / 2, paint);
	}

	public void setQuota(long lQuotaSize)
	{
		Trace.log("Alert.setQuota(" + lQuotaSize + ")");
		m_lQuotaSize = lQuotaSize;
		computeDefaultAlert(m_lQuotaSize);
	}
	
	public long getMaxValue()
	{
		return m_lQuotaSize;
	}

	public void setData(long lQuotaSize, long lAlertSize, DataPlanHost pHandler)
	{
		m_lQuotaSize = lQuotaSize;
		m_lAlertSize = lAlertSize;
		// Only stores values: a marker already placed stays where it is until setQuota or a drag
		// moves it.
		m_handler = pHandler;
	}

	protected String getAlertText()
	{
		String strText;
		// Above 512 MB show GB with two decimals, else MB: 805306368 gives "0.75 GB", and exactly
		// 536870912 gives "512.0 MB".
		if (m_lAlertSize > 1024 * 1024 * 512)
		{
			float fSize = m_lAlertSize / (1024.0f * 1024.0f * 1024.0f);
			// String.format uses the default locale, so the decimal separator may be a comma.
			strText = String.format("%.2f GB", fSize);
		}
		else
		{
			float fSize = (m_lAlertSize / (1024.0f * 1024.0f));
			strText = String.format("%.1f MB", fSize);
		}

		return strText;
	}

	protected void computeDefaultAlert(long lQuotaSize)
	{
		// Reads m_lQuotaSize rather than the argument, so setQuota stores the field first.
		m_lAlertSize = (m_lQuotaSize * 7) / 10;

		// Height 200, image 20, quota 1000, alert 700: 200 - 140 - 20 = 40.
		m_nY = (int) (m_pChart.getChartHeight() - (m_lAlertSize * m_pChart.getChartHeight()) / m_lQuotaSize) - m_arrImages[0].getHeight();

		if (m_handler != null)
			m_handler.onAdditionalSizeChanged(m_lAlertSize);
	}

	protected void computeAlert()
	{
		// Inverse of the placement: y = 40 in the example gives 1000 * 140 / 200 = 700.
		m_lAlertSize = (m_lQuotaSize * (m_pChart.getChartHeight() - m_nY - m_arrImages[0].getHeight()))
				/ m_pChart.getChartHeight();
	}
}
