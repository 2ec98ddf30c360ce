/*
 * Holds one sectioned-list entry: a JSON record plus its section label, icon id and see-more flag.
 * Java serialization writes the JSON as text after the default fields and parses it back in the
 * same order on read. The two accessors read string keys from the record.
 */
package pl.polidea.sectionedlist;

import com.weldenia.govt.oib.utils.OIB;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionListItem implements Serializable {

    /** Not serializable itself; writeObject and readObject carry it as its JSON text. */
    public transient JSONObject item;
    public String section;
    public int icon;
    public boolean isSeeMoreAssigned;
    private static String TAG = "SectionListItem";

    public SectionListItem(JSONObject item, String section, int icon, Boolean isSeeMoreAssigned) {
        super();
        this.item = item;
        this.section = section;
        this.icon = icon;
        this.isSeeMoreAssigned = isSeeMoreAssigned;
    }

    @Override
    public String toString() {
        try {
            // When the filterName lookup throws, the error is logged and "-" is returned instead.
            return item.getString("filterName");
        } catch (JSONException e) {
            OIB.showLog(TAG,"Exception::"+e);
            return "-";
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, so readObject must read it at this same position.
        out.writeObject(item.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            item = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            // Malformed JSON text fails the whole deserialization rather than leaving item null.
            throw new InvalidObjectException(e.toString());
        }
    }

    public String folderName() {
        try {
            // Same "-" fallback as toString, for the folderName key.
            return item.getString("folderName");
        } catch (JSONException e) {
            OIB.showLog(TAG,"Exception::"+e);
            return "-";
        }
    }
}
