/*
 * Hosts a SlidingMenu as the window's only content view and sends the two layout setters into it.
 * setBehindContentView fills the menu frame and setContentView fills the content frame. Whichever
 * is called first installs the menu in the window through attachMenu. The menu is created in
 * onCreate, so the setters, toggle and showAbove have to run after onCreate. onKeyUp reads the
 * menu's open state, so Back closes an open menu instead of leaving the screen.
 */
package com.weldenia.govt.oib.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setBehindContentView fills the menu
 * (behind) and setContentView the screen's content (above). Back while the menu is open closes
 * it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Set in onCreate; every other method here reads it, so they depend on onCreate having run.
	 */
	private SlidingMenu slidingMenu;
	/** True once the sliding menu is the window's content view. */
	private boolean menuAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * Puts the layout layoutResID into the menu that lies under the content.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
		attachMenu();
	}

	/**
	 * Puts the layout layoutResID into the content above the menu.
	 */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(layoutResID);
		attachMenu();
	}

	/** Makes the sliding menu the window's content view, once. */
	private void attachMenu() {
		if (!menuAttached) {
			menuAttached = true;
			// This calls super because the overridden setContentView would inflate into the
			// content frame instead of installing the menu as the window's view.
			super.setContentView(slidingMenu);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * Closes the menu, so the content shows whole.
	 */
	public void showAbove() {
		slidingMenu.showMenu(false);
	}

	/**
	 * Back while the menu is open closes the menu; otherwise the key goes on to the usual
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showAbove();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
