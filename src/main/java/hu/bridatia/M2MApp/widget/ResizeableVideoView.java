/*
 * VideoView whose measured size can be pinned from code. Until setDimensions is called it measures
 * like a normal VideoView.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size given by setDimensions, once it is given.
 */
public class ResizeableVideoView extends VideoView {

	/**
	 * -1 means no size has been set. Only width is tested below, so setDimensions always sets both
	 * values together.
	 */
	private int width = -1;
	private int height = -1;

	public ResizeableVideoView(Context context) {
		super(context);
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		// requestLayout triggers a new measure pass so the new size takes effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The stored pixel sizes are used as they are, and the parent's measure specs are
			// ignored.
			setMeasuredDimension(width, height);
		}
	}
}
