package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's chart renderer: the series renderers and the label settings a
 * chart is drawn with; the title, legend, margin and click settings are kept only.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private boolean showLabels = true;
	/**
	 * The title and legend sizes start at 0 and the margins at null here, where the real renderer
	 * starts with non-zero sizes and set margins.
	 */
	private float chartTitleTextSize;
	private float legendTextSize;
	private boolean showLegend = true;
	private int[] margins;
	private boolean clickEnabled;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setChartTitleTextSize(float textSize) {
		chartTitleTextSize = textSize;
	}

	public void setLegendTextSize(float textSize) {
		legendTextSize = textSize;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}
}
