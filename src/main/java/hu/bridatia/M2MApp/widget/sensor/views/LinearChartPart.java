/*
 * Inflates component_dashboard_content, builds an AChartEngine line chart of one "raw" series from
 * the map, puts it into the layout's graph_view, and then adds the whole inflated view to this
 * layout. All styling is a blue line with dark grey labels.
 */
package hu.bridatia.M2MApp.widget.sensor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.widget.sensor.model.ProcessedData;

import java.util.Date;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A terminal's raw values along the given dates as a line chart. Double.MAX_VALUE marks a missing
 * value, which gets no point.
 */
public class LinearChartPart extends RelativeLayout {

	public GraphicalView lineChartView;

	public LinearChartPart(Context context, HashMap<Date, ProcessedData> data, Date[] dates) {
		super(context);
		View view = View.inflate(context, R.layout.component_dashboard_content, null);
		RelativeLayout chartLayout = (RelativeLayout) view.findViewById(R.id.graph_view);

		XYSeries series = new XYSeries("raw");
		// x is the index in dates, not the time, so points are evenly spaced in the order of the
		// array. For example, dates d0, d1, d2 with d1 absent from the map give points at x 0 and
		// x 2 only.
		for (int i = 0; i < dates.length; i++) {
			ProcessedData procData = data.get(dates[i]);
			if (procData != null && procData.getRaw() != Double.MAX_VALUE) {
				series.add(i, procData.getRaw());
			}
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.BLUE);
		renderer.addSeriesRenderer(r);
		renderer.setLabelsColor(Color.DKGRAY);

		lineChartView = ChartFactory.getLineChartView(context, dataset, renderer);
		chartLayout.addView(lineChartView);
		addView(view);
	}
}
