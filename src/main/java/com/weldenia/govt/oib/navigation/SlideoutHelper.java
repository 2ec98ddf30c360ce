/*
 * Keeps one frame as the activity's whole content: activate creates and installs it hidden, open
 * shows it with a slide-in, and close ends the activity with a slide-out transition. activate has
 * to run before open, because open uses the frame that activate creates.
 */
package com.weldenia.govt.oib.navigation;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.weldenia.govt.oibtablet.R;

/**
 * Makes an activity a slide-out menu: its content is one frame (slideout_placeholder) for the
 * menu fragments, which slides in on open; close slides it out and finishes the activity, which
 * hands back any result it has set.
 */
public class SlideoutHelper {

	private final Activity activity;
	private FrameLayout placeholder;

	public SlideoutHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the activity's content to the empty, still hidden menu frame.
	 */
	public void activate() {
		// Each call builds a new frame and replaces the activity's content with it.
		placeholder = new FrameLayout(activity);
		placeholder.setId(R.id.slideout_placeholder);
		placeholder.setVisibility(View.INVISIBLE);
		activity.setContentView(placeholder);
	}

	/**
	 * Slides the menu in.
	 */
	public void open() {
		placeholder.setVisibility(View.VISIBLE);
		placeholder.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
	}

	/**
	 * Slides the menu out and finishes the activity.
	 */
	public void close() {
		activity.finish();
		// overridePendingTransition has to follow finish directly; 0 means no enter animation for
		// the screen below, while this one plays slide_out_left as it leaves.
		activity.overridePendingTransition(0, R.anim.slide_out_left);
	}
}
