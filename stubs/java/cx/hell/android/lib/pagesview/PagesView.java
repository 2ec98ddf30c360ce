/*
 * Stand-in for the PDF renderer, which is not rebuilt here: the page view draws a plain page with
 * "Page n of m" instead of the rendered page, follows the zoom actions and turns pages on a tap
 * (right half: next, left half: previous) in place of scrolling.
 */
package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;

import cx.hell.android.pdfview.Actions;
import cx.hell.android.pdfview.Bookmark;
import cx.hell.android.pdfview.BookmarkEntry;
import cx.hell.android.pdfview.Options;
import cx.hell.android.pdfview.PDFPagesProvider;

/**
 * Shows one page of the document at a time. The absolute zoom is 1000 for a page as wide as the
 * view (less the side margins); zooming out stops at 1000, zooming in stops once past 5000.
 */
public class PagesView extends View {
	private static final int MIN_ZOOM = 1000;
	private static final int MAX_ZOOM = 5000;

	private PDFPagesProvider pagesProvider;
	private int currentPage = 0;
	private int startPage = 0;
	private int zoom = MIN_ZOOM;
	private int sideMargins = 0;
	private int topMargin = 0;
	private int colorMode = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagesView(Context context) {
		super(context);
	}

	public void setPagesProvider(PDFPagesProvider pagesProvider) {
		this.pagesProvider = pagesProvider;
		currentPage = 0;
		invalidate();
	}

	/**
	 * Takes the last page stored for the document as the start page and goes there.
	 */
	public void setStartBookmark(Bookmark bookmark, String fileName) {
		BookmarkEntry entry = bookmark.getLast(fileName);
		startPage = entry != null ? entry.page : 0;
		goToBookmark();
	}

	/**
	 * Goes to the start page (kept within the document).
	 */
	public void goToBookmark() {
		currentPage = Math.max(0, Math.min(startPage, getPageCount() - 1));
		invalidate();
	}

	public BookmarkEntry toBookmarkEntry() {
		return new BookmarkEntry(currentPage);
	}

	/**
	 * The page shown, 0-based.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentAbsoluteZoom() {
		return zoom;
	}

	/**
	 * Runs an action of Actions: zoom in or out by 1.5 (long click: by 2).
	 */
	public void doAction(int action) {
		switch (action) {
		case Actions.ZOOM_IN:
			zoomIn(3, 2);
			break;
		case Actions.LONG_ZOOM_IN:
			zoomIn(2, 1);
			break;
		case Actions.ZOOM_OUT:
			setZoom(zoom * 2 / 3);
			break;
		case Actions.LONG_ZOOM_OUT:
			setZoom(zoom / 2);
			break;
		default:
			break;
		}
	}

	public void zoomWidth() {
		setZoom(MIN_ZOOM);
	}

	/**
	 * The whole page is never wider than the view, so fitting it is the width zoom.
	 */
	public void zoomFit() {
		setZoom(MIN_ZOOM);
	}

	private void zoomIn(int times, int by) {
		if (zoom <= MAX_ZOOM) {
			setZoom(zoom * times / by);
		}
	}

	private void setZoom(int newZoom) {
		zoom = Math.max(MIN_ZOOM, newZoom);
		invalidate();
	}

	public void setColorMode(int colorMode) {
		this.colorMode = colorMode;
		invalidate();
	}

	public void setSideMargins(int sideMargins) {
		this.sideMargins = sideMargins;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * Not used by the stand-in.
	 */
	public void setEink(boolean eink) {
	}

	/**
	 * Not used by the stand-in.
	 */
	public void setNook2(boolean nook2) {
	}

	/**
	 * Not used by the stand-in: zoom buttons call doAction with the mapped action.
	 */
	public void setActions(Actions actions) {
	}

	/**
	 * Not used by the stand-in.
	 */
	public void setZoomLayout(LinearLayout zoomLayout) {
	}

	/**
	 * Not used by the stand-in.
	 */
	public void setDoubleTap(int doubleTap) {
	}

	/**
	 * Not used by the stand-in.
	 */
	public void setVerticalScrollLock(boolean verticalScrollLock) {
	}

	private int getPageCount() {
		return pagesProvider != null ? pagesProvider.getPageCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		int pageCount = getPageCount();
		if (pageCount == 0) {
			return;
		}
		float pageWidth = (getWidth() - 2 * sideMargins) * zoom / 1000f;
		float pageHeight = pageWidth * 1.414f;
		float left = (getWidth() - pageWidth) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Options.getBackColor(colorMode));
		canvas.drawRect(left, topMargin, left + pageWidth, topMargin + pageHeight, paint);

		paint.setColor(Options.getForeColor(colorMode));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * getResources().getDisplayMetrics().density * zoom / 1000f);
		float y = Math.min(topMargin + pageHeight / 2, getHeight() / 2f);
		canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, getWidth() / 2f, y, paint);
	}

	/**
	 * A tap on the right half shows the next page, on the left half the previous one; the viewer
	 * registered on the shared menu then shows the new page number.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int page = currentPage + (event.getX() > getWidth() / 2f ? 1 : -1);
			if (page >= 0 && page < getPageCount()) {
				currentPage = page;
				invalidate();
				OIBBaseActivity menu = OIBBaseActivity.getSharedMenu();
				if (menu != null && menu.pdfContentFragment != null) {
					menu.pdfContentFragment.showAnimated(false);
				}
			}
			performClick();
		}
		return true;
	}
}
