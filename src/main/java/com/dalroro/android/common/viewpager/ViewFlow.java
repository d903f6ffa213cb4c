/*
 * Pages across an adapter by scrolling its own content sideways. Each child is laid out at its
 * adapter position times the view width, so scrolling to current * width shows page current. fill
 * keeps children only for current plus sideBuffer pages on each side, and rebuilds them when that
 * window moves or the data changes. Touches are tracked both while intercepting and in
 * onTouchEvent: a sideways drag scrolls directly, and on release a Scroller animates to the
 * nearest page, or to the neighbour after a fast fling. Every scroll change reports the page count
 * and the fractional position to the indicator.
 */
package com.dalroro.android.common.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.dalroro.android.common.R;

/**
 * A horizontal pager over an adapter's views: one page fills the view, a sideways drag or fling
 * moves to the next or previous page. It keeps the views of sidebuffer pages on each side of the
 * current one and tells its indicator where it is.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int sideBuffer;
	private boolean enableTouch = true;
	/**
	 * Adapter position of the page shown or being scrolled to; fill clamps it into range.
	 */
	private int current;
	/** Adapter position of the first child view. */
	private int firstPosition;
	private final Scroller scroller;
	private VelocityTracker tracker;
	private final int touchSlop, minFling;
	private float downX, downY, lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds every child so that the kept pages show the new data.
			fill(true);
		}

		@Override
		public void onInvalidated() {
			fill(true);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFling = conf.getScaledMinimumFlingVelocity();
	}

	/** The number of pages whose views are kept on each side of the current page. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		// fill(false) rebuilds the children only when the new buffer changes the window of kept
		// pages.
		fill(false);
	}

	public void setEnableTouch(boolean enableTouch) {
		this.enableTouch = enableTouch;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		showPosition();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// The old adapter's observer is removed so that its changes no longer refill this
			// view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill(true);
	}

	@Override
	public View getSelectedView() {
		// Index of the current page among the children; returns null when the window holds fewer
		// children than that, as with no adapter.
		int i = current - firstPosition;
		return i < getChildCount() ? getChildAt(i) : null;
	}

	/** Shows the page at once; it does nothing while there is no adapter. */
	@Override
	public void setSelection(int position) {
		if (adapter == null) {
			return;
		}
		// Stops any running animation so that it cannot carry the scroll away from the new page.
		scroller.forceFinished(true);
		current = position;
		fill(false);
		// Before the first layout getWidth() is 0; onLayout scrolls to current once the width is
		// known.
		scrollTo(current * getWidth(), 0);
	}

	/** Builds the child views of the pages around the current one (all again with rebuild). */
	private void fill(boolean rebuild) {
		int count = adapter == null ? 0 : adapter.getCount();
		// Clamps current into 0..count-1; with count 0 the outer max makes it 0.
		current = Math.max(0, Math.min(current, count - 1));
		// Example: count 10, current 5 and sideBuffer 2 keep positions 3 to 7; at current 0 only
		// positions 0 to 2 are kept.
		int first = Math.max(0, current - sideBuffer);
		int end = Math.min(count, current + sideBuffer + 1);
		// The child count is also checked against the window, which catches an adapter that grew
		// or shrank while first stayed the same.
		if (rebuild || first != firstPosition || end - first != getChildCount()) {
			removeAllViewsInLayout();
			firstPosition = first;
			for (int i = first; i < end; i++) {
				// No view is reused: every rebuild asks the adapter for fresh views.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp
						: new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
			}
			requestLayout();
			invalidate();
		}
		showPosition();
	}

	private void showPosition() {
		if (indicator != null) {
			int count = adapter == null ? 0 : adapter.getCount();
			// Before layout, while the width is 0, the whole page number is sent; after layout the
			// fractional scroll is sent, e.g. scrollX 540 at width 360 gives 1.5.
			indicator.setPosition(count, getWidth() == 0 ? current : (float) getScrollX() / getWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the pager's measured size, so each page fills it.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			// Children sit at their adapter position's offset, not at their child index, so scroll
			// values stay in page units as the window moves.
			int x = (firstPosition + i) * w;
			getChildAt(i).layout(x, 0, x + w, bottom - top);
		}
		// After layout, for instance after a size change, this snaps to the current page unless an
		// animation or a drag owns the scroll.
		if (scroller.isFinished() && !dragging) {
			scrollTo(current * w, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showPosition();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps asking for frames until the Scroller reports that it is done.
			postInvalidate();
		}
	}

	/** Starts a drag once the finger has moved sideways more than up or down. */
	private void track(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch that lands during an animation counts as a drag at once and stops the
			// animation where it is.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// A drag starts only past the touch slop and only when horizontal movement exceeds
			// vertical movement; the parent is then told not to intercept the rest of the gesture.
			if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				// lastX restarts here so that the slop distance is not scrolled as one jump.
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableTouch) {
			return false;
		}
		track(ev);
		// Children keep the gesture until a drag starts; from then on interception takes it.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableTouch || adapter == null) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		track(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && dragging) {
			// Scrolls by the finger's movement since the last event, in the opposite direction.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Velocity in pixels per second.
			tracker.computeCurrentVelocity(1000);
			float v = tracker.getXVelocity();
			tracker.recycle();
			tracker = null;
			int w = Math.max(getWidth(), 1);
			// Nearest page by rounding: at width 360, scrollX 200 gives (200 + 180) / 360 = 1.
			int page = (getScrollX() + w / 2) / w;
			if (dragging && Math.abs(v) > minFling) {
				// A fast fling during a drag replaces that with a neighbour of current: positive,
				// rightward velocity goes back one page.
				page = v > 0 ? current - 1 : current + 1;
			}
			dragging = false;
			current = Math.max(0, Math.min(page, adapter.getCount() - 1));
			fill(false);
			// Animates from where the finger let go to the chosen page's offset.
			scroller.startScroll(getScrollX(), 0, current * w - getScrollX(), 0);
			invalidate();
		}
		// Consumes every event so that the rest of the gesture keeps arriving.
		return true;
	}
}
