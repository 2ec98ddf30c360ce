/*
 * Lays out two full-height frames in one ViewGroup. The menu frame is pinned at the left and sized
 * to the width minus behindOffset. The content frame is full width and drawn over the menu at a
 * horizontal offset. showMenu and toggle jump that offset to 0 or getOpenOffset, while touch
 * handling moves it with the finger. Interception and onTouchEvent share state: startTouch records
 * the down point and whether a drag may start there, and checkDragStart turns the gesture into a
 * drag past the slop. The move and up branches of onTouchEvent then follow the finger and settle
 * the menu.
 */
package com.weldenia.govt.oib.slidingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies under the screen's content, on the left. Opening it slides the content to the
 * right until only the behind offset of the content still shows; closing slides it back. A
 * horizontal drag that starts at the left edge of the closed content, or on the content left
 * showing beside the open menu, moves the content with the finger, unless sliding is disabled.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Width of the left edge (in dp) where a drag that opens the closed menu can start.
	 */
	private static final int DRAG_EDGE_DP = 32;

	/** Holds the menu (the behind view). */
	private final FrameLayout behind;
	/** Holds the screen's content (the above view). */
	private final FrameLayout above;

	/** Width in pixels of the content left showing while the menu is open. */
	private int behindOffset;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	/** Current left edge of the content: 0 when closed, getOpenOffset() when open. */
	private int offset;

	/**
	 * Scaled slop in pixels; a drag starts only after the finger has moved more than this across.
	 */
	private final int touchSlop;
	/**
	 * DRAG_EDGE_DP in pixels: at density 2.0 this is 64 px.
	 */
	private final int dragEdge;
	/**
	 * canDrag is decided on each down event. dragging turns true once checkDragStart sees a real
	 * horizontal move, and it is cleared on up, on cancel and on every new down.
	 */
	private boolean canDrag, dragging;
	private float downX, downY, lastX;

	SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The content gets the window background, so the menu never shows through it.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		// Hidden while closed so the menu's views neither draw nor take touches; setOffset shows
		// it as soon as the content moves right.
		behind.setVisibility(INVISIBLE);
		// The order of adding sets the drawing order: above is drawn last, so it covers behind.
		addView(behind);
		addView(above);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragEdge = (int) (DRAG_EDGE_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets how much of the content stays showing while the menu is open, from a dimension
	 * resource.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * Turns opening and closing by drag on or off; toggle still works.
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Puts the layout layoutResId into the menu (behind) frame, replacing what was there. */
	void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** Puts the layout layoutResId into the content (above) frame, replacing what was there. */
	void setContent(int layoutResId) {
		above.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, above, true);
	}

	boolean isMenuShowing() {
		return menuShowing;
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	void toggle() {
		showMenu(!menuShowing);
	}

	/** Opens (true) or closes (false) the menu. */
	void showMenu(boolean show) {
		menuShowing = show;
		setOffset(show ? getOpenOffset() : 0);
	}

	/** Left edge of the content while the menu is open. */
	private int getOpenOffset() {
		// Example: width 1280 and behindOffset 100 give an open content edge at x = 1180; a
		// behindOffset wider than the view gives 0.
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Moves the content so its left edge is at x (kept between closed and open). */
	private void setOffset(int x) {
		// A drag past either end stops at that end. With an open offset of 1180, x = 1300 becomes
		// 1180 and x = -20 becomes 0.
		offset = Math.max(0, Math.min(x, getOpenOffset()));
		// Only the content frame moves, with no new measure pass; it keeps the size from the last
		// onMeasure.
		above.layout(offset, 0, offset + above.getMeasuredWidth(), above.getMeasuredHeight());
		behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The menu fills exactly the strip that the open content leaves uncovered, which matches
		// getOpenOffset.
		int menuWidth = Math.max(0, width - behindOffset);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
		// During a drag the finger's offset survives a relayout. Otherwise the offset snaps to the
		// open or closed position, for example after a size change.
		if (!dragging) {
			offset = menuShowing ? getOpenOffset() : 0;
		}
		setOffset(offset);
	}

	/**
	 * Takes over a horizontal drag that starts where the menu may be dragged (see the class
	 * comment); other touches go to the views as usual.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// Down is never intercepted, so child views still get their taps; the decision waits
			// for the first move.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Returning true once a drag has started takes the rest of the gesture from the child,
			// and the following events go to onTouchEvent.
			return checkDragStart(ev);
		default:
			dragging = false;
			return false;
		}
	}

	/**
	 * Moves the content with the finger during a drag and, when the finger lifts, opens the
	 * menu if it is more than half open, else closes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No view under the finger took the touch.
			startTouch(ev);
			// Returning canDrag keeps the gesture here only when a drag could start at this point.
			return canDrag;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkDragStart(ev);
			} else {
				// Moves by the change since the last event, so the content follows the finger;
				// setOffset clamps the result.
				setOffset(offset + (int) (ev.getX() - lastX));
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Example: with an open offset of 1180, a release at 600 opens the menu (600 >
				// 590) and a release at 500 closes it.
				showMenu(offset > getOpenOffset() / 2);
			}
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		dragging = false;
		// When open, a touch at or right of the content's left edge may drag the menu shut. When
		// closed, only a touch within dragEdge of the left edge may drag it open.
		canDrag = menuShowing ? downX >= offset : downX <= dragEdge;
	}

	/** Starts a drag once the finger has moved far enough, more across than up or down. */
	private boolean checkDragStart(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// Example: with a slop of 16, a move of 20 across and 10 down starts a drag. A move of 20
		// across and 30 down does not, so the vertical gesture stays with the children.
		if (canDrag && dx > touchSlop && dx > dy) {
			dragging = true;
			lastX = ev.getX();
		}
		return dragging;
	}
}
