/*
 * Callback for stepping between pages on a swipe and for reporting a touch position together with
 * its page number.
 */
package com.tellelin.android.pdf;

public interface SwipeListener {
	
	void showNextPage();
	void showPreviousPage();
	void positionDetails(int touchX, int touchY, int page);

}
