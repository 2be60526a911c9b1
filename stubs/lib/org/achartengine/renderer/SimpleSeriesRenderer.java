package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for AChartEngine's series renderer: the colour a series is drawn in.
 */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
