package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for AChartEngine's chart view: draws the chart it was made with, plainly.
 */
public class GraphicalView extends View {

	/** draws a chart into the given size */
	interface Chart {
		void draw(Canvas canvas, int width, int height, Paint paint);
	}

	private final Chart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The real view also handles zoom, pan and click touches; not here.
	 */
	GraphicalView(Context context, Chart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight(), paint);
	}

	public void repaint() {
		postInvalidate();
	}
}
