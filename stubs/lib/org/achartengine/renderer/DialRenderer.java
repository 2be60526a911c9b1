package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's dial renderer: the scale of the dial and how each value is drawn.
 */
public class DialRenderer extends DefaultRenderer {

	public enum Type {
		NEEDLE, ARROW
	}

	private Type[] visualTypes = new Type[0];
	/**
	 * Unset bounds are 0 to 100 here; in the real renderer they come from the data.
	 */
	private double minValue;
	private double maxValue = 100;

	public void setVisualTypes(Type[] types) {
		visualTypes = types;
	}

	public Type[] getVisualTypes() {
		return visualTypes;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMaxValue() {
		return maxValue;
	}
}
