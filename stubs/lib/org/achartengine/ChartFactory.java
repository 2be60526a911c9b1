package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DialRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart factory: a dial with one needle per category value, and a
 * line chart of each series, drawn plainly in the renderers' colours.
 */
public class ChartFactory {

	public static GraphicalView getDialChartView(Context context, final CategorySeries dataset,
			final DialRenderer renderer) {
		return new GraphicalView(context, new GraphicalView.Chart() {
			@Override
			public void draw(Canvas canvas, int width, int height, Paint paint) {
				float cx = width / 2f, cy = height / 2f, radius = Math.min(width, height) * 0.4f;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setColor(renderer.getLabelsColor());
				// Only the arc, the needles and the min and max labels are drawn; the real dial
				// chart also draws minor and major ticks with their labels.
				canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 135, 270, false, paint);
				double range = renderer.getMaxValue() - renderer.getMinValue();
				for (int i = 0; i < dataset.getItemCount(); i++) {
					double angle = Math.toRadians(135 + 270 * (dataset.getValue(i) - renderer.getMinValue()) / range);
					paint.setColor(renderer.getSeriesRendererAt(i).getColor());
					paint.setStrokeWidth(renderer.getVisualTypes()[i] == DialRenderer.Type.ARROW ? 8 : 3);
					canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), paint);
				}
				if (renderer.isShowLabels()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(renderer.getLabelsColor());
					paint.setTextSize(renderer.getLabelsTextSize());
					canvas.drawText(String.valueOf(renderer.getMinValue()), cx - radius, cy + radius, paint);
					canvas.drawText(String.valueOf(renderer.getMaxValue()), cx + radius / 2, cy + radius, paint);
				}
			}
		});
	}

	public static GraphicalView getLineChartView(Context context, final XYMultipleSeriesDataset dataset,
			final XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new GraphicalView.Chart() {
			@Override
			public void draw(Canvas canvas, int width, int height, Paint paint) {
				double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
				for (XYSeries series : dataset.getSeries()) {
					for (int i = 0; i < series.getItemCount(); i++) {
						minX = Math.min(minX, series.getX(i));
						maxX = Math.max(maxX, series.getX(i));
						minY = Math.min(minY, series.getY(i));
						maxY = Math.max(maxY, series.getY(i));
					}
				}
				// These are fixed insets in pixels; the renderer's margins and its legend, both
				// drawn by the real line chart, are ignored here.
				float left = 60, top = 20, right = width - 20, bottom = height - 30;
				paint.setStrokeWidth(2);
				paint.setColor(renderer.getLabelsColor());
				paint.setTextSize(renderer.getLabelsTextSize());
				canvas.drawLine(left, bottom, right, bottom, paint);
				canvas.drawLine(left, top, left, bottom, paint);
				if (minY > maxY) {
					canvas.drawText("no data", left + 10, bottom - 10, paint);
					return;
				}
				canvas.drawText(String.format("%.1f", maxY), 0, top + 10, paint);
				canvas.drawText(String.format("%.1f", minY), 0, bottom, paint);
				double spanX = Math.max(maxX - minX, 1), spanY = Math.max(maxY - minY, 1);
				for (int s = 0; s < dataset.getSeries().size(); s++) {
					XYSeries series = dataset.getSeries().get(s);
					paint.setColor(renderer.getSeriesRendererAt(s).getColor());
					float lastX = 0, lastY = 0;
					for (int i = 0; i < series.getItemCount(); i++) {
						float x = left + (float) ((series.getX(i) - minX) / spanX * (right - left));
						float y = bottom - (float) ((series.getY(i) - minY) / spanY * (bottom - top));
						canvas.drawCircle(x, y, 4, paint);
						if (i > 0) {
							canvas.drawLine(lastX, lastY, x, y, paint);
						}
						lastX = x;
						lastY = y;
					}
				}
			}
		});
	}
}
