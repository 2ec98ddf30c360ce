package pl.polidea.sectionedlist;

import com.weldenia.govt.oib.utils.OIB;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionListItem implements Serializable {

    public JSONObject item;
    public String section;
    public int icon;
    public boolean isSeeMoreAssigned;
    private static String TAG = "SectionListItem";

    public SectionListItem(JSONObject item, String section, int icon, Boolean isSeeMoreAssigned) {
        super();
        this.item = item;
        this.section = section;
        this.icon = icon;
        // Unboxing a null isSeeMoreAssigned throws NullPointerException here.
        this.isSeeMoreAssigned = isSeeMoreAssigned;
    }

    @Override
    public String toString() {
        // Used as the displayed label; a missing "filterName" key yields "-" rather than throwing.
        try {
            return item.getString("filterName");
        } catch (JSONException e) {
            OIB.showLog(TAG,"Exception::"+e);
            return "-";
        }
    }

    public String folderName() {
        // A missing "folderName" key likewise yields "-".
        try {
            return item.getString("folderName");
        } catch (JSONException e) {
            OIB.showLog(TAG,"Exception::"+e);
            return "-";
        }
    }
}
