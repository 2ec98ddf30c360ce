/*
 * Shows a fixed list of five date-range options as checkbox rows; this fragment does not read or
 * handle any selection.
 */
package com.weldenia.govt.oib.iobtablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldenia.govt.oibtablet.R;

public class FilterFragment extends Fragment {

	ListView listFilterOptions;
	/**
	 * The list rows show these strings in this order.
	 */
	String[] filterOptions={ "Last 3 months", "Last 6 months", "Last 12 months",
			              "Last 18 months", "Date between last 18 months" };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_fragment, container, false);
		listFilterOptions = (ListView) v.findViewById(R.id.list_filter_options);
		// ArrayAdapter puts each option's text into the checkBox1 view inside each checkbox_item
		// row.
		listFilterOptions.setAdapter(new ArrayAdapter(getActivity(), R.layout.checkbox_item, R.id.checkBox1, filterOptions));
		return v;
	}

	

}
