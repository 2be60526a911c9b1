/*
 * Builds a dial gauge with three pointers for a minimum, current and maximum reading and places it
 * inside an inflated dashboard layout. The constructors run init, which inflates the layout and
 * builds the chart; building the chart also creates the series that setDialValues later rewrites
 * before it repaints.
 */
package hu.bridatia.M2MApp.widget.sensor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import hu.bridatia.M2MApp.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;
import org.achartengine.renderer.DialRenderer.Type;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DialChartPart extends RelativeLayout {

	private RelativeLayout chartLayout;
	private Context mContext;

	public static final String CATEGORY_MIN = "Min";
	public static final String CATEGORY_AVG = "Avg";
	public static final String CATEGORY_CURRENT = "Current";
	public static final String CATEGORY_MAX = "Max";

	private CategorySeries category;

	public GraphicalView dialChartView;
	private View mView;

	public DialChartPart(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DialChartPart(Context context, String nodeName, String terminalName) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		mView = View.inflate(mContext,
				R.layout.component_dashboard_content, null);

		chartLayout = (RelativeLayout) mView.findViewById(R.id.graph_view);
		// The chart must be built here, before any setDialValues call, because building it is what
		// creates the category series that setDialValues clears.
		dialChartView = getDialChartView();

		chartLayout.addView(dialChartView);
		chartLayout.setScrollContainer(false);

		addView(mView);
	}

	/**
	 * The series is cleared and refilled in the same min, current, max order as at creation,
	 * because each entry is matched by index to its series renderer and visual type: min is the
	 * blue needle, current the dark gray arrow, max the red needle.
	 */
	public void setDialValues(double min, double max, double current) {
		category.clear();
		category.add(CATEGORY_MIN, min);
		category.add(CATEGORY_CURRENT, current);
		category.add(CATEGORY_MAX, max);
		dialChartView.repaint();
	}

	private GraphicalView getDialChartView() {
		category = new CategorySeries("Weight indic");

		// All three start at zero, so the dial shows every pointer at zero until setDialValues is
		// called.
		category.add(CATEGORY_MIN, 0);
		category.add(CATEGORY_CURRENT, 0);
		category.add(CATEGORY_MAX, 0);

		DialRenderer renderer = new DialRenderer();
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		int[] tmp = { 20, 30, 15, 0 };
		// AChartEngine reads margins as top, left, bottom, right, here 20, 30, 15 and 0.
		renderer.setMargins(tmp);
		renderer.setClickEnabled(true);

		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(Color.BLUE);
		renderer.addSeriesRenderer(r);
		r = new SimpleSeriesRenderer();
		r.setColor(Color.DKGRAY);
		renderer.addSeriesRenderer(r);
		r = new SimpleSeriesRenderer();
		r.setColor(Color.RED);
		renderer.addSeriesRenderer(r);
		renderer.setLabelsTextSize(10);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setShowLabels(true);
		// Index order matches the series: min and max are drawn as needles and current as an
		// arrow.
		renderer.setVisualTypes(new Type[] { Type.NEEDLE, Type.ARROW, Type.NEEDLE });
		// The dial scale is fixed from -20 to 120 whatever values are set.
		renderer.setMinValue(-20);
		renderer.setMaxValue(120);
		renderer.setShowLegend(false);

		return ChartFactory.getDialChartView(mContext, category, renderer);
	}
}
