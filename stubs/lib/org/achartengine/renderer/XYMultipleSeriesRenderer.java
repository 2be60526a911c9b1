package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's renderer of an XY chart.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
}
