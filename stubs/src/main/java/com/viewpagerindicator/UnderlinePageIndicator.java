/*
 * Stand-in for the ViewPagerIndicator library's UnderlinePageIndicator: the library is served only
 * as apklib source, which this Maven build cannot use. It draws an underline, one page wide, under
 * the ViewPager's current page and follows the pager as it scrolls; with fades on, the line fades
 * out while the pager rests.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bar one page wide under the pager's page, shifted by the scroll offset; with fades on,
 * an idle pager dims it in ten timed steps and scrolling restores it.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int FADE_DELAY = 300;
	private static final int FADE_STEPS = 10;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private boolean fades = true;
	private int currentPage;
	private float positionOffset;

	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!fades) {
				return;
			}
			int alpha = Math.max(paint.getAlpha() - 0xFF / FADE_STEPS, 0);
			paint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_DELAY / FADE_STEPS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		// Unlike the library, this stub reads no indicator styling from attrs.
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		removeCallbacks(fadeRunnable);
		paint.setAlpha(0xFF);
		if (fades) {
			postDelayed(fadeRunnable, FADE_DELAY);
		}
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) viewPager.getAdapter().getCount();
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		currentPage = position;
		positionOffset = offset;
		if (fades) {
			removeCallbacks(fadeRunnable);
			paint.setAlpha(0xFF);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		positionOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
			postDelayed(fadeRunnable, FADE_DELAY);
		}
	}
}
