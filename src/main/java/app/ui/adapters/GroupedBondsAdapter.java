/*
 * Drives the Saved List's expandable list: each group is a denomination whose header string
 * ("label\nTotal: n") also serves as its key in childrenMap, and each child is one saved bond
 * string. Group headers carry import, export and delete-all buttons; import and export launch
 * document pickers through the hosting SavedBondsActivity, while the delete buttons hand off to
 * the DeleteAll and DeleteBond listener pairs, which edit groups and childrenMap directly.
 * notifyDataSetChanged also recomputes the total value shown by the activity.
 */
package app.ui.adapters;

import app.util.NetworkUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

/**
 * Adapter for showing bonds categorized by denominations in Saved List tab
 */
public class GroupedBondsAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<String> groups;
    /**
     * Keyed by the exact header strings in groups, so every header must be present as a key or
     * getChildrenCount throws.
     */
    public HashMap<String,List<String>> childrenMap;
    /**
     * Set from outside; when non-null it must be a SavedBondsActivity.SavedTotalListener.
     */
    public TotalListener totalListener;
    /**
     * Set from outside; when non-null it must be a SavedBondsActivity.DenomImportExportListener.
     */
    public ImportExportListener importExportListener;

    public GroupedBondsAdapter(Context context, List<String> headersList,
                               HashMap<String, List<String>> childrenMap) {
        this.context = context;
        this.groups = headersList;
        this.childrenMap = childrenMap;
    }

    public interface TotalListener {

    }

    public interface ImportExportListener {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(totalListener != null) {
            SavedBondsActivity.SavedTotalListener totalsListener = (SavedBondsActivity.SavedTotalListener) totalListener;
            //Total sum of this list

            String totalString = "Total value: <i>";
            String[] denoms = totalsListener.activity.getResources().getStringArray(R.array.denominations_strings);
            // denominations_strings and denominations must be parallel arrays, since index i pairs
            // a label with its value.
            int[] denomsInts = totalsListener.activity.getResources().getIntArray(R.array.denominations);
            int finalSum = 0;
            for(int i=0;i<denoms.length;i++) {
                int denomInt = denomsInts[i];
                int listSize = 0;
                String label = denoms[i];
                // Sums over the activity's hashMapChildBonds rather than this adapter's map.
                for (Map.Entry<String, List<String>> parentList : totalsListener.activity.hashMapChildBonds.entrySet()) {
                    // A header is the label, a newline and its total, so only the label's own
                    // group is counted.
                    if (parentList.getKey() != null && parentList.getKey().startsWith(label + "\n")) {
                        listSize += parentList.getValue().size();
                        break;
                    }
                }
                // Each denomination adds value times bond count; 3 bonds of 100 and 2 of 200 give
                // 700.
                finalSum += (denomInt * listSize);
            }

            // %,d inserts grouping separators, so 1500 shows as "1,500" inside the italic tags,
            // rendered as HTML by NetworkUtils.fromHtml.
            totalString += String.format("%,d",finalSum);
            totalString += "</i> PKR";
            totalsListener.totalView.setText(NetworkUtils.fromHtml(totalString));
        }
    }

    @Override
    public View getGroupView(final int groupPosition, boolean matchesFilter, View convertView, ViewGroup parent) {
        String header = (String) getGroup(groupPosition);
        View rowView = convertView;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.saved_group_item,null);
        }

        TextView header_txt = rowView.findViewById(R.id.elv_denom_header);
        header_txt.setTypeface(null, Typeface.BOLD);
        header_txt.setText(header);

        //Check bond count in denomination for enabling buttons
        String bondCount = header.substring(header.indexOf(':') + 2);

        ImageView importView = rowView.findViewById(R.id.head_import);
        importView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent importIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                importIntent.addCategory(Intent.CATEGORY_OPENABLE);
                importIntent.setType("text/plain");
                int[] denominations = context.getResources().getIntArray(R.array.denominations);
                String selectedDenom = Integer.toString(denominations[groupPosition]);
                if(importExportListener != null) {
                    SavedBondsActivity.DenomImportExportListener denomListener = (SavedBondsActivity.DenomImportExportListener) importExportListener;
                    // Stored on the activity before launching so the result handler knows which
                    // denomination the chosen file belongs to.
                    denomListener.activity.selectedImpExpDenom = selectedDenom;
                }
                ((SavedBondsActivity) context).startActivityForResult(importIntent, 5656);
            }
        });
        ImageView exportView = rowView.findViewById(R.id.head_export);
        if(bondCount.equals("0"))
            exportView.setEnabled(false);
        else
            exportView.setEnabled(true);

        exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
                exportIntent.setType("text/plain");
                int[] denominations = context.getResources().getIntArray(R.array.denominations);
                String selectedDenom = Integer.toString(denominations[groupPosition]);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_h:mma");
                String currentDate = sdf.format(new Date());
                // The suggested file name joins the denomination and the current time, formatted
                // as "Rs.<denom>(<time>).txt".
                exportIntent.putExtra(Intent.EXTRA_TITLE, String.format("Rs.%s(%s).txt", selectedDenom, currentDate));
                if(importExportListener != null) {
                    SavedBondsActivity.DenomImportExportListener denomListener = (SavedBondsActivity.DenomImportExportListener) importExportListener;
                    denomListener.activity.selectedImpExpDenom = selectedDenom;
                }
                ((SavedBondsActivity) context).startActivityForResult(exportIntent, 5757);
            }
        });

        ImageView deleteAllView = rowView.findViewById(R.id.head_delete);
        if(bondCount.equals("0"))
            deleteAllView.setEnabled(false);
        else
            deleteAllView.setEnabled(true);
        // A new listener per bind captures this group's position for the delete-all dialog.
        deleteAllView.setOnClickListener(new DeleteAllClickListener(this,groupPosition));

        return rowView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean matchesFilter,
                             View convertView, ViewGroup parent) {
        final String bondnum = (String) getChild(groupPosition, childPosition);
        View rowView = convertView;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.saved_child_list_item, null);
        }

        TextView bond_txt = rowView.findViewById(R.id.elv_bondnum_child);
        ImageView deleteView = rowView.findViewById(R.id.child_delete);
        bond_txt.setText(bondnum);
        // A long press copies the shown bond text to the clipboard.
        bond_txt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Clip",((TextView) view).getText());
                manager.setPrimaryClip(data);
                Toast.makeText(context,"Number Copied",Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // A new listener per bind captures both positions; a deletion removes by those indexes
        // when confirmed.
        deleteView.setOnClickListener(new DeleteBondClickListener(this, groupPosition, childPosition));

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupHeader = (String) getGroup(groupPosition);
        return childrenMap.get(groupHeader).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so they do not follow items
        // across changes.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the list through the group's header key, so headers and childrenMap keys must stay
        // in step.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
