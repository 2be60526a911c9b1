/*
 * Draws a grey column, a red fill for the temperature, a red bulb centred on the column's bottom,
 * and the value as text above the column. The geometry is recomputed from the view's size on each
 * draw, and setHandPosition triggers a redraw.
 */
package hu.bridatia.M2MApp.widget.sensor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thermometer from -20 to 120 degrees whose column rises to the temperature given by
 * setHandPosition.
 */
public class Thermometer extends View {

	private static final float MIN = -20;
	private static final float MAX = 120;

	/**
	 * Starts at MIN so the column is empty until a value is set.
	 */
	private float handPosition = MIN;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Thermometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandPosition(float temperature) {
		handPosition = temperature;
		// The content description carries the same one-decimal text as the drawing, for
		// accessibility.
		setContentDescription(String.format("%.1f", temperature));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = getHeight() / 12f;
		float left = getWidth() / 3f, right = getWidth() * 2 / 3f;
		float radius = (right - left) * 0.8f;
		float top = textSize, bottom = getHeight() - radius;
		// The level is clamped to the scale, but the text below shows the unclamped value, so 150
		// fills the column to its top and still reads 150.0.
		float level = Math.max(MIN, Math.min(MAX, handPosition));
		// Example for a 90 by 240 view at 50 degrees: text size 20, left 30, right 60, radius 24,
		// top 20, bottom 216, so fillTop = 216 - 196 * 70 / 140 = 118.
		float fillTop = bottom - (bottom - top) * (level - MIN) / (MAX - MIN);

		paint.setColor(Color.LTGRAY);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(left, fillTop, right, bottom, paint);
		canvas.drawCircle(getWidth() / 2f, bottom, radius, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%.1f", handPosition), getWidth() / 2f, textSize * 0.9f, paint);
	}
}
