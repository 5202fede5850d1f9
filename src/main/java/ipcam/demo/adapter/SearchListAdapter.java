/*
 * ListView adapter for cameras found by a LAN search. Each result is a map with the keys cameraid,
 * camera_name, camera_ip and device_type. AddCamera skips ids already listed, and list access is
 * synchronized. Rows use the platform two-line layout: the name, then the id and address.
 */
package ipcam.demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras a LAN search found: name, id and address, one row each.
 */
public class SearchListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The map keys here are the same ones AddCamera writes and getView reads.
     */
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    /** Search results arrive on the SDK's thread, so the list is guarded. */
    public synchronized boolean AddCamera(String did, String name, String ip, int devType) {
        for (Map<String, Object> m : items) {
            // Each add scans the whole list to find duplicate ids, and did must not be null
            // because equals is called on it.
            if (did.equals(m.get("cameraid"))) {
                return false;
            }
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("cameraid", did);
        m.put("camera_name", name);
        m.put("camera_ip", ip);
        // The device type is stored as an Integer and is not shown in rows.
        m.put("device_type", devType);
        items.add(m);
        return true;
    }

    public synchronized void ClearAll() {
        items.clear();
    }

    public synchronized Map<String, Object> getItemContent(int position) {
        // A position out of range returns null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemContent(position);
    }

    @Override
    public long getItemId(int position) {
        // Items are only appended, so a position stays a valid id until ClearAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform layout supplies the text1 and text2 views, and a recycled row is reused
            // as it is.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Map<String, Object> m = getItemContent(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) m.get("camera_name"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(m.get("cameraid") + "  " + m.get("camera_ip"));
        return convertView;
    }
}
