package com.weldenia.govt.oib.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldenia.govt.oib.utils.OIB;

/**
 * Sizes its own height to fit every row, so the list can sit inside a scrolling parent without
 * scrolling itself.
 */
public class OIBCustomListView extends ListView {

	private static String TAG = "OIBCustomListView"; 
	private int old_count = 0;
    private ViewGroup.LayoutParams params;
    int averageHeightSize = 0;

    public OIBCustomListView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }


    /**
     * <p>Whenever the item count changes, resizes the view so that its height
     * is the item count times the height of the first row, plus the dividers
     * between the rows and the vertical padding.</p>
     * 
     */
    @Override
    protected void onDraw(final Canvas canvas) {
            // Resizes only when the item count changes. old_count is updated before
            // setLayoutParams, so the layout pass this triggers does not resize again.
            if (getCount() != old_count) {
                    old_count = getCount();

                    int heightSize = 0;

                    params = getLayoutParams();

                    if (getCount() > 0) {
                            try {
                                    // Every row is assumed to match the first. For example, 5 rows
                                    // at 80 px with 1 px dividers give 404 px, plus the padding.
                                    heightSize = getChildAt(0).getHeight();
                                    averageHeightSize = heightSize;
                            } catch (Exception e) {
                            	OIB.showLog(TAG, "Exception::"+e);
                                    // If the first child cannot be read, the last height that was
                                    // read is used instead. Before any height has been read, that
                                    // fallback is 0.
                                    heightSize = averageHeightSize;
                            }

                    }
                    // When the count drops to 0, heightSize stays 0 and the list collapses to zero
                    // height.
                    params.height = getCount() * heightSize;
                    if (getCount() > 0) {
                            params.height += (getCount() - 1) * getDividerHeight() + getPaddingTop() + getPaddingBottom();
                    }
                    setLayoutParams(params);
            }
            super.onDraw(canvas);
    }


}
