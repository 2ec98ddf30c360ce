/*
 * Turns a flat ArrayAdapter of SectionListItem into a list with header rows by building an index,
 * rows, that mixes section names with positions in the linked adapter. The index is built in the
 * constructor and rebuilt only in notifyDataSetChanged. This adapter therefore has to be notified
 * after the linked items change, or its counts and positions go stale. getItem, getItemViewType
 * and getView all read rows first and forward item rows to the linked adapter.
 */
package pl.polidea.sectionedlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of a linked adapter with a header row (layout section_view) before each run
 * of items of one section. Null items are left out. Header rows are clickable like items;
 * getItem gives the section name (a String) for a header and the SectionListItem for an item.
 */
public class SectionListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private final LayoutInflater inflater;
	private final ArrayAdapter<SectionListItem> linkedAdapter;

	/**
	 * One entry per row: the section name (String) for a header, else the linked adapter's
	 * position (Integer) of the item.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public SectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		buildRows();
	}

	/** Rebuilds the rows from the linked adapter's items. */
	private void buildRows() {
		rows.clear();
		String currentSection = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			SectionListItem item = linkedAdapter.getItem(i);
			if (item == null) {
				continue;
			}
			// Headers follow runs, not distinct sections. Items in sections A, A, B give rows "A",
			// 0, 1, "B", 2. Items ordered A, B, A give three headers, with A appearing twice, so
			// the linked items need to be grouped by section.
			if (currentSection == null || !currentSection.equals(item.section)) {
				currentSection = item.section;
				rows.add(currentSection);
			}
			// Stores the linked position rather than the item, so getItem and getView read the
			// linked adapter's item at call time.
			rows.add(Integer.valueOf(i));
		}
	}

	/**
	 * Rebuilds the rows from the linked adapter, then refreshes the list.
	 */
	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return linkedAdapter.getItem((Integer) row);
		}
		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The section of the row at position, header or item.
	 */
	public String getSectionName(int position) {
		Object item = getItem(position);
		if (item instanceof SectionListItem) {
			return ((SectionListItem) item).section;
		}
		// For a header row, the item is the section String itself.
		return (String) item;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types let the list recycle header views only into header rows and item views
		// only into item rows. This is why getView can reuse convertView as a header without
		// checking it.
		return rows.get(position) instanceof Integer ? TYPE_ITEM : TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return linkedAdapter.getView((Integer) row, convertView, parent);
		}
		View header = convertView;
		if (header == null) {
			header = inflater.inflate(R.layout.section_view, parent, false);
		}
		TextView text = (TextView) header.findViewById(R.id.listTextView);
		text.setText((String) row);
		return header;
	}
}
