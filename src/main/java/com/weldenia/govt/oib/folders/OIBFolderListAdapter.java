/*
 * Shows a list of OIBFolder objects as rows, each with the folder name and a child indicator image
 * that is hidden for folders whose level is "0".
 */
package com.weldenia.govt.oib.folders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

public class OIBFolderListAdapter extends BaseAdapter {

    private Activity activity;
    
    ArrayList<OIBFolder> listFolders;
    
    /**
     * Static, so it is shared by all instances; each constructor call replaces it with the
     * inflater from its own activity.
     */
    private static LayoutInflater inflater=null;

    public OIBFolderListAdapter(Activity a, ArrayList<OIBFolder> folderList) {
        activity = a;
        // Keeps the caller's list reference, so later changes to that list show up in getCount and
        // getView.
        listFolders = folderList;
        inflater = (LayoutInflater)activity.
        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return listFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row with no parent; the ViewHolder is built for that row and
        // stored as its tag.
        View vi=inflater.inflate(R.layout.folder_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.txtFolderName = (TextView)vi.findViewById(R.id.txtFolderName);
        holder.imgChildIndicator = (ImageView)vi.findViewById(R.id.imgChildIndicator);
        vi.setTag(holder);

        OIBFolder theFolder = listFolders.get(position);
        // The level is compared as text, ignoring case; only level "0" hides the indicator, and
        // any other level leaves it as the layout sets it.
        if(theFolder.getLevel().equalsIgnoreCase("0"))
        	holder.imgChildIndicator.setVisibility(View.GONE);
        
        holder.txtFolderName.setText(theFolder.getFolderName());
        return vi;
    }
    
    
    public static class ViewHolder{
        public TextView txtFolderName;
        public ImageView imgChildIndicator;
    }
}
