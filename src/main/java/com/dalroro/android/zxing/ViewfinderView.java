/*
 * Paints the scan overlay on each draw from the view's current size. It draws a centred square
 * whose side is three quarters of the shorter dimension, masks the four bands outside that square,
 * outlines it with a 2 px stroke and draws a 3 px laser line across its middle.
 */
package com.dalroro.android.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a square frame to aim the code at, with a laser line across
 * it and the rest masked.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: 480 by 800 gives side 360 and a frame from 60,220 to 420,580.
		int side = Math.min(width, height) * 3 / 4;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// The four mask bands are the full-width strips above and below the frame and the two side
		// strips level with it, so no pixel is painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(frame, paint);
		// The shared paint goes back to fill so that the laser, and the mask on the next draw, are
		// filled.
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		int middle = frame.centerY();
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);
	}
}
