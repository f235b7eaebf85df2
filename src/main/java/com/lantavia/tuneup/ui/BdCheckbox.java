/*
 * Checkbox that paints its own look: a nine-patch background stretched to the view height with a
 * text label centred on a point inside it. The constructor loads drawables and strings indexed 0
 * off, 1 on, 2 disabled; onDraw picks a background from isEnabled and isChecked, and the disabled
 * state pairs icons[2] with the OFF label. drawLabel centres text on the given point, and toPixels
 * converts dp sizes for text size and offsets.
 */
package com.lantavia.tuneup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.lantavia.tuneup.R;

public class BdCheckbox extends CheckBox {

	private NinePatchDrawable[] icons;
	private String[] labels;
	private Paint paint;

	public BdCheckbox(Context context) {
		this(context, null);
	}

	public BdCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		icons = new NinePatchDrawable[3];
		icons[0] = (NinePatchDrawable) getResources().getDrawable(R.drawable.ui_off);
		icons[1] = (NinePatchDrawable) getResources().getDrawable(R.drawable.ui_on);
		icons[2] = (NinePatchDrawable) getResources().getDrawable(R.drawable.ui_off_disabled);
		
		labels = new String[3];
		labels[0] = getResources().getString(R.string.OFF);
		labels[1] = getResources().getString(R.string.ON);
		labels[2] = getResources().getString(R.string.chack_disabled);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xffffffff);
		paint.setTextSize(toPixels(12));
		paint.setFakeBoldText(true);
		// Every state uses the off drawable's intrinsic width, so width stays fixed while height
		// follows the view.
		int iconW = icons[0].getIntrinsicWidth();
		// The look follows the current enabled state.
		if (this.isEnabled()) {
			if (this.isChecked()) {
				icons[1].setBounds(0, 0, iconW, this.getHeight());
				icons[1].draw(canvas);
				// ON centres at one third of the width, OFF at two thirds, placing the labels on
				// opposite sides.
				drawLabel(labels[1], iconW/3, (this.getHeight()/2) + +toPixels(5), canvas, paint);
			} else {
				icons[0].setBounds(0, 0, iconW, this.getHeight());
				icons[0].draw(canvas);
				drawLabel(labels[0], (iconW * 2)/3, (this.getHeight()/2) + +toPixels(5), canvas, paint);
			}
		} else {
			// Grey for disabled; the shared paint is reset to white at the start of each draw.
			paint.setColor(0xff888888);
			icons[2].setBounds(0, 0, iconW, this.getHeight());
			icons[2].draw(canvas);
			drawLabel(labels[0], (iconW * 2)/3, (this.getHeight()/2) + +toPixels(5), canvas, paint);
		}
	}

	protected void drawLabel(String text, int left, int top, Canvas canvas, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Subtracts half the bounds' right and bottom to centre on the point; e.g. right 40 at
		// left 60 starts text at x 40.
		canvas.drawText(text, left - bounds.right / 2, top - bounds.bottom / 2, paint);
	}

	public int toPixels(int size) {
		Resources r = getResources();
		// Example: 12 dp at density 2.0 gives 24 px, truncated to int.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
		return px;
	}
}
