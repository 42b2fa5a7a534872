package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the animated progress circle library (not served by a registry): the members that
 * SelectVideo calls. It keeps the percent and the ok or failure state and draws them as text.
 */
public class AnimatedCircleLoadingView extends View {
	public int percent;
	/** null while loading, then "OK" or "Failed". */
	public String result;
	final Paint paint = new Paint();

	public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(48);
	}

	public void resetLoading() {
		result = null;
		setPercent(0);
	}

	public void startDeterminate() {
		resetLoading();
	}

	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	public void stopOk() {
		result = "OK";
		invalidate();
	}

	public void stopFailure() {
		result = "Failed";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(result == null ? percent + " %" : result, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
