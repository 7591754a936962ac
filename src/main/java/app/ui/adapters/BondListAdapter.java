/*
 * Shows the user's entered single numbers or ranges as rows with a delete cross, each item being a
 * comma string of start, end and denomination. The adapter holds three lists: the displayed list,
 * which it shares with ArrayAdapter, plus the single and range lists. A delete removes from the
 * single or range list according to HomeActivity.currentSelectedTab and copies that list into the
 * displayed one through replaceItems. That in turn triggers notifyDataSetChanged, which recounts
 * the footer total through the listener, cast to HomeActivity.BondTotalsListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.HomeActivity;

/**
 * Adapter to show list of single numbers and ranges entered for checking with deletion option
 */
public class BondListAdapter extends ArrayAdapter<String> {
    public LayoutInflater inflater;
    public int layoutRes;
    public Context context;
    public List<String> items;
    public List<String> singleBonds;
    public List<String> rangeBonds;
    public TotalsListener listener;

    /**
     * Needs at least three lists: index 0 is displayed, 1 holds singles, 2 holds ranges; fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    public BondListAdapter(Context context, int layoutResId, List<String>... items) {
        super(context, layoutResId, items[0]);
        this.context = context;
        this.layoutRes = layoutResId;
        this.items = items[0];
        this.singleBonds = items[1];
        this.rangeBonds = items[2];
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void replaceItems(List<String> items) {
        // Refills the same list object instead of reassigning the field, because ArrayAdapter
        // keeps its own reference to it.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface TotalsListener {
        void totalBondsInList(int total, int currentSelectedTab);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(listener != null) {
            // The listener must be a HomeActivity.BondTotalsListener, or this cast throws
            // ClassCastException.
            HomeActivity.BondTotalsListener totalsListener = (HomeActivity.BondTotalsListener) listener;
            totalsListener.totalView.setVisibility(View.VISIBLE);
            //Calculate total amount and display in footer
            int totalBondsCount = 0;
            // Counts from the activity's lists, not this adapter's: each range adds end minus
            // start plus one, then every single adds one; ranges "100,104" and "7,7" with 3
            // singles give 5 + 1 + 3 = 9.
            if (totalsListener.activity.rangeBondsList.size() != 0) {
                for (String range : totalsListener.activity.rangeBondsList) {
                    String[] rSplit = range.split(",");
                    totalBondsCount += (Integer.parseInt(rSplit[1]) - Integer.parseInt(rSplit[0])) + 1;
                }
            }
            totalBondsCount += totalsListener.activity.singleBondsList.size();
            totalsListener.totalView.setText("Total " + totalBondsCount + " Bond(s) to be checked");
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(convertView == null) {
            rowView = inflater.inflate(layoutRes,parent,false);
        }

        TextView bondNumView = rowView.findViewById(R.id.bond_num);
        TextView denomView = rowView.findViewById(R.id.bond_denom);
        ImageView deleteView = rowView.findViewById(R.id.delete_cross);

        /*Delete item on click of cross - item can be either a single or a range*/
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 0 deletes from singles, tab 1 from ranges; any other tab leaves the lists
                // unchanged.
                if(HomeActivity.currentSelectedTab == 0){
                    // The position was captured when the row was bound, so it is checked against
                    // the current size before removing.
                    if(position < singleBonds.size()) {
                        singleBonds.remove(position);
                        replaceItems(singleBonds);
                        Toast.makeText(context,"Number Deleted from this list",Toast.LENGTH_SHORT).show();
                    }
                }else if(HomeActivity.currentSelectedTab == 1) {
                    if (position < rangeBonds.size()) {
                        rangeBonds.remove(position);
                        replaceItems(rangeBonds);
                        Toast.makeText(context, "Range Deleted from this list", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String item = items.get(position);
        String[] splitItem = item.split(",");
        // Items with fewer than three fields leave the row's text views untouched.
        if(splitItem.length >=3) { //Paranoid check
            String bondnum = null;
            // Equal start and end show one number; otherwise a range, so "500,510,100" shows "500
            // To 510" and "Rs.100".
            if (splitItem[0].equals(splitItem[1])) {
                bondnum = splitItem[0];
            } else {
                bondnum = splitItem[0] + " To " + splitItem[1];
            }
            bondNumView.setText(bondnum);
            denomView.setText("Rs." + splitItem[2]);
        }

        return rowView;
    }

}
