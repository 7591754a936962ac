/*
 * Lists scanned bond numbers with a remove button on each row. A removal deletes the number from
 * the list shared with ArrayAdapter, refreshes the count line, and drops the entry keyed by that
 * number from the activity's numsMap. The listener, when set, must be a
 * ScanActivity.ScanCountListener, through which both the count view and the activity's lists are
 * reached.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.ScanActivity;

/**
 * Adapter to show scanned bond numbers with deletion option
 */
public class ScanListAdapter extends ArrayAdapter<String> {
    public LayoutInflater inflater;
    public int layoutRes;
    public List<String> items;
    public ScanListener listener;

    public ScanListAdapter(Context context, int layoutResId,
                                List<String> objects) {
        super(context, layoutResId, objects);
        this.layoutRes = layoutResId;
        // Kept as the same list object given to ArrayAdapter, so removing from it changes what the
        // adapter shows.
        this.items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if(convertView == null) {
            rootView = inflater.inflate(layoutRes, parent, false);
        }
        TextView bondNumView = rootView.findViewById(R.id.scan_bondnum_textview);

        bondNumView.setText(items.get(position));

        ImageView removeBondNum = rootView.findViewById(R.id.delete_scan_bondnum_img);

        removeBondNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured at bind time, so it is checked against the current
                // size first.
                if(position < items.size()){
                    // Saved before removal because the map entry is looked up by the removed
                    // number itself.
                    String itemToRemove = items.get(position);
                    items.remove(position);
                    notifyDataSetChanged();

                    if(listener != null) {
                        ScanActivity.ScanCountListener countListener = (ScanActivity.ScanCountListener) listener;
                        // An explicit iterator is used so entries can be removed while iterating
                        // without a ConcurrentModificationException.
                        Iterator<Map.Entry<String, List<String>>> iterator = countListener.activity.numsMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, List<String>> entry = iterator.next();
                            // Drops the scan map entry of the removed number only.
                            if(entry.getKey().equals(itemToRemove)) {
                                iterator.remove();
                            }
                        }
                    }
                }

            }
        });
        return rootView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(listener != null){
            ScanActivity.ScanCountListener countListener = (ScanActivity.ScanCountListener) listener;
            // Counts the activity's singleNumsList and formats the selected denomination with
            // separators; 12 bonds with "1500" show "12 bonds of Rs.1,500/-". A non-numeric
            // selectedScanDenom throws NumberFormatException.
            countListener.countView.setText(countListener.activity.singleNumsList.size() + " bonds of Rs." + String.format("%,d",Integer.parseInt(countListener.activity.selectedScanDenom)) + "/-");

        }

    }

    public interface ScanListener {

    }
}
