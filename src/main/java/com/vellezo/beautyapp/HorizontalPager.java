/*
 * Lays out its children as equal, full-size pages in a row and scrolls so that page mCurrentScreen
 * fills the view. onMeasure gives every child exactly the pager's own measured size, and onLayout
 * places child i at i times the width. setCurrentScreen either jumps there or starts the Scroller,
 * whose position computeScroll applies on each redraw until it finishes.
 */
package com.vellezo.beautyapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and shows screen mCurrentScreen.
 */
public class HorizontalPager extends ViewGroup {
	public int mCurrentScreen = 0;
	private final Scroller mScroller;

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: with a width of 480, child 2 spans x 960 to 1440, so a scroll of 960 shows
			// it.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while an animation runs, so a relayout doesn't jump past the Scroller's current
		// position.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/** Moves to that screen, kept within 0..count-1. */
	public void setCurrentScreen(int screen, boolean animate) {
		// An empty pager clamps to 0, since max(0, min(screen, -1)) is 0.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = mCurrentScreen * getWidth() - getScrollX();
		if (animate) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
			invalidate();
		} else {
			scrollBy(dx, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asks for another frame, so computeScroll runs again until computeScrollOffset
			// returns false.
			postInvalidate();
		}
	}

	public int getAllCount() {
		return getChildCount();
	}
}
