/*
 * Lists a wearer's inventory summaries, one row per product and size with the allowed and issued
 * counts, and marks the issued count red when it is over the allowance. A text filter searches the
 * full wearerInventorySummaries list and publishes the matches into temporaryList. getCount,
 * getItem and getView all read from temporaryList.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.db.WearerInventorySummary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class WearerInventoryListAdapter extends BaseAdapter implements Filterable {
    static class ViewHolder {
        TextView txtProductDesc;
        TextView txtSizeDesc;
        TextView txtAllowed;
        TextView txtIssued;
    }

    private Context context;
    private List<WearerInventorySummary> wearerInventorySummaries;
    /**
     * Rows on screen; it starts as the same object as wearerInventorySummaries and is replaced by
     * each filter result.
     */
    private List<WearerInventorySummary> temporaryList;
    private LayoutInflater inflater;

    public WearerInventoryListAdapter(Context context, Activity parent, List<WearerInventorySummary> list) {
        this.context = context;
        this.wearerInventorySummaries = list;
        this.temporaryList = list;
        this.inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return temporaryList == null ? 0 : temporaryList.size();
    }

    @Override
    public WearerInventorySummary getItem(int position) {
        // Returns null for a position past the shown list instead of throwing.
        return temporaryList.size() > position ? temporaryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Local holder, read back from the tag when convertView is recycled.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_products_detail, null);
            holder = new ViewHolder();
            holder.txtProductDesc = convertView.findViewById(R.id.txtProductDesc);
            holder.txtSizeDesc = convertView.findViewById(R.id.txtSizeDesc);
            holder.txtAllowed = convertView.findViewById(R.id.txtAllowed);
            holder.txtIssued = convertView.findViewById(R.id.txtIssued);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WearerInventorySummary wis = temporaryList.get(position);
        // A null entry returns the row unchanged, still showing what it held before.
        if (wis == null) return convertView;
        if (holder != null) {
            holder.txtProductDesc.setText(wis.getProductDescription());
            holder.txtSizeDesc.setText(wis.getSizeCode());
            // The counts are turned into strings so setText shows them as text; an int argument
            // would be read as a resource id.
            holder.txtAllowed.setText(String.valueOf(wis.getAllowed()));
            holder.txtIssued.setText(String.valueOf(wis.getIssued()));

            // Red when issued exceeds allowed, else reset, so a recycled row within its limit is
            // not left red.
            if (wis.getIssued() > wis.getAllowed()) {
                holder.txtIssued.setTextColor(ContextCompat.getColor(this.context, R.color.textColorRed));
            } else {
                holder.txtIssued.setTextColor(ContextCompat.getColor(this.context, R.color.textColorBlack));
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<WearerInventorySummary> filteredSummaries = new ArrayList<>();

                //Perform filtering operation
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null query restores the full list object and so undoes any
                    // filtering.
                    results.values = wearerInventorySummaries;
                    results.count = wearerInventorySummaries.size();
                } else {
                    getFilteredList(constraint, filteredSummaries);
                    results.values = filteredSummaries;
                    results.count = filteredSummaries.size();
                }

                return results;
            }

            // Replaces the shown list and redraws; as with any Android Filter, this runs on the
            // main thread.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //Now we have to inform the adapter about the new list filtered
                temporaryList = (List<WearerInventorySummary>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps, in list order, each summary whose String.valueOf text contains the query, comparing
     * both in lowercase, so "ABC" matches text containing "abc".
     */
    private void getFilteredList(CharSequence constraint, List<WearerInventorySummary> filteredSummaries) {
        for (int i = 0; i < wearerInventorySummaries.size(); i++) {
            WearerInventorySummary wearerInventorySummary = wearerInventorySummaries.get(i);
            String newConstraint = String.valueOf(wearerInventorySummary).toLowerCase();

            if (newConstraint.contains(constraint.toString().toLowerCase())) {
                filteredSummaries.add(wearerInventorySummary);
            }
        }
    }
}
