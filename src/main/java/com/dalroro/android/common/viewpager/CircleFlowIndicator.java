/*
 * Draws a row of circles, one per page, and draws the active circle over them at a fractional page
 * position so that it slides as the flow scrolls. The flow pushes its page count and position
 * through setPosition, which requests a new layout when the count changes and then redraws. With a
 * positive fadeOut it also restarts a delayed task that hides every circle until the next position
 * update. Colors, fill or stroke style, radii, spacing and centering come from XML attributes and
 * are fixed at construction.
 */
package com.dalroro.android.common.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalroro.android.common.R;

/**
 * One circle per page of a {@link ViewFlow}; the active circle moves with the flow. With fadeOut
 * (milliseconds) the circles disappear that long after the flow stops moving.
 */
public class CircleFlowIndicator extends View {
	/**
	 * Attribute value that draws a circle as an outline; any other value fills it.
	 */
	private static final int STROKE = 0;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius, activeRadius, separation;
	private final boolean centered;
	private final int fadeOut;
	private int count;
	private float position;
	private boolean faded;

	private final Runnable fade = new Runnable() {
		@Override
		public void run() {
			faded = true;
			invalidate();
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		// The active circle defaults to filled (type 1), the inactive ones default to outline.
		activePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, 1) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xFFBBBBBB));
		inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STROKE) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		// The default radius is 4 dp converted to pixels; activeRadius defaults to that radius,
		// and separation, the distance between circle centres, defaults to three radii.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	/** Called by the flow: the number of pages and where it is, in pages from the first. */
	void setPosition(int count, float position) {
		if (count != this.count) {
			this.count = count;
			requestLayout();
		}
		this.position = position;
		faded = false;
		if (fadeOut > 0) {
			// Dropping the pending fade first makes the delay count from the latest move rather
			// than the first.
			removeCallbacks(fade);
			postDelayed(fade, fadeOut);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = Math.max(radius, activeRadius);
		// Example: no padding, radii 4 and 6, count 3 and separation 12 give w = (int)(12 + 24) +
		// 1 = 37 and h = 13; the +1 makes up for truncation, and count 0 still reserves one
		// circle's width.
		int w = (int) (getPaddingLeft() + getPaddingRight() + 2 * r + Math.max(count - 1, 0) * separation) + 1;
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * r) + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (faded) {
			return;
		}
		float r = Math.max(radius, activeRadius);
		float x = getPaddingLeft() + r;
		if (centered) {
			// Centering places the first centre so that the span of centres, (count - 1) *
			// separation, sits in the middle of the width; padding is ignored in this case.
			x = (getWidth() - (count - 1) * separation) / 2;
		}
		float y = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * separation, y, radius, inactivePaint);
		}
		if (count > 0) {
			// position may be fractional: 1.5 puts the active circle halfway between the second
			// and third circles.
			canvas.drawCircle(x + position * separation, y, activeRadius, activePaint);
		}
	}
}
