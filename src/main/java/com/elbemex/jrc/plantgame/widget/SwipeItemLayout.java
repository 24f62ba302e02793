/*
 * Makes a swipeable row from a content view and a menu view. The menu is laid out just past the
 * right edge, and the row's horizontal scroll sets how much of it shows: 0 is closed, the menu's
 * width is open. Touch handling turns the drag into that scroll, clamped to the range. On release,
 * one of two Scrollers, each with its own interpolator, animates to the end, and computeScroll
 * applies each step.
 */
package com.elbemex.jrc.plantgame.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row: the content fills the width and the menu (the delete button) waits to its right.
 * Swiping left drags the menu in; let go past half the menu's width and it opens, otherwise it
 * closes. A tap on the content of an open row closes it.
 */
public class SwipeItemLayout extends FrameLayout {
	private static final int DURATION = 350;
	private View contentView;
	private View menuView;
	private Scroller openScroller;
	private Scroller closeScroller;
	private Scroller scroller;
	/**
	 * This holds the target state, set when an animation starts rather than when it ends; onLayout
	 * uses it to keep an open row scrolled open after a relayout.
	 */
	private boolean open = false;
	private int touchSlop;
	private float downX, downY;
	private int downScrollX;
	private boolean dragging;

	public SwipeItemLayout(View content, View menu, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(content.getContext());
		contentView = content;
		menuView = menu;
		closeScroller = new Scroller(getContext(), closeInterpolator);
		openScroller = new Scroller(getContext(), openInterpolator);
		scroller = closeScroller;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getMeasuredWidth();
		contentView.layout(0, 0, width, contentView.getMeasuredHeight());
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		if (open)
			scrollTo(getMenuWidth(), 0);
	}

	private int getMenuWidth() {
		return menuView.getMeasuredWidth();
	}

	public boolean isOpen() {
		return open;
	}

	public void smoothOpenMenu() {
		open = true;
		scroller = openScroller;
		startScroll(getMenuWidth());
	}

	public void smoothCloseMenu() {
		open = false;
		scroller = closeScroller;
		startScroll(0);
	}

	private void startScroll(int toX) {
		// Stopping both first means only the chosen Scroller drives computeScroll, so an open and
		// a close never run at once.
		openScroller.forceFinished(true);
		closeScroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, toX - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScrollX = getScrollX();
			dragging = false;
			// an open row takes a tap on its content to close itself
			return open && ev.getX() < getWidth() - getMenuWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Only a move wider than the touch slop and more horizontal than vertical becomes a
			// drag, so vertical list scrolling still passes through.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScrollX = getScrollX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dx = Math.abs(ev.getX() - downX);
				if (dx > touchSlop && dx > Math.abs(ev.getY() - downY))
					startDrag();
			}
			if (dragging) {
				// A finger moving left raises the scroll: from closed, a down at 300 and a move to
				// 220 give 80, clamped to 0..menu width.
				int x = downScrollX + (int) (downX - ev.getX());
				scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the menu it opens: with a 100-pixel menu, 51 opens and 50 closes, and a
			// release without a drag always closes.
			if (dragging && getScrollX() > getMenuWidth() / 2)
				smoothOpenMenu();
			else
				smoothCloseMenu();
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag() {
		dragging = true;
		openScroller.forceFinished(true);
		closeScroller.forceFinished(true);
		// Once the row is dragging, this keeps a parent list from taking over the gesture.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}
}
