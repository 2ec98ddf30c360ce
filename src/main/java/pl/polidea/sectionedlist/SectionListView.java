/*
 * A plain ListView with the two-argument constructor that the layout inflater needs; it adds no
 * behaviour.
 */
package pl.polidea.sectionedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that shows a SectionListAdapter: item rows under their section headers.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
