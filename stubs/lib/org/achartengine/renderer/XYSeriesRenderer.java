package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's renderer of one XY series.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
