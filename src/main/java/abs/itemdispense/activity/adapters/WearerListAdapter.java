/*
 * Lists wearer employments in a ListView and narrows them by a typed search. The constructor
 * stores the given list as both the full list and the displayed list. getCount, getItem and
 * getView all read the displayed list. The Filter from getFilter replaces that list with either
 * the full list or a fresh list of name matches, then tells the view to redraw. In inquiry mode
 * each row also shows the wearer's distribution point description.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * adapter for the Wearer List
 */
public class WearerListAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds a row's two text views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {

        TextView txtWearerName;
        TextView txtDistributionPointDescription;
    }

    private LayoutInflater inflater;

    /**
     * Full, unfiltered list. Filtering always searches this one, so an earlier search never
     * narrows a later one.
     */
    private List<WearerEmploymentDTO> wearerEmploymentList;
    private List<WearerEmploymentDTO> temporaryList; // used for Search filter

    /**
     * When true, getView shows the distribution point line; otherwise that line stays hidden.
     */
    private boolean isCalledForWearerInquiry;

    /**
     * Constructor
     * 
     * @param a
     * @param wearerEmplList
     * @param isCalledForWearerInquiry
     */
    public WearerListAdapter(Activity a, List<WearerEmploymentDTO> wearerEmplList,
            boolean isCalledForWearerInquiry) {
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wearerEmploymentList = wearerEmplList;
        // Both fields start as the same list, so before any filtering the adapter shows every
        // entry.
        temporaryList = wearerEmplList;
        this.isCalledForWearerInquiry = isCalledForWearerInquiry;
    }

    /**
     * Gives zero when the displayed list is null, so a null list shows as an empty view instead of
     * failing.
     */
    public int getCount() { return temporaryList != null ? temporaryList.size() : 0; }

    public WearerEmploymentDTO getItem(int position) {
        // A position past the end gives null instead of an exception; getItemId then turns that
        // null into id 0.
        return temporaryList.size() > position ? temporaryList.get(position) : null;
    }

    public long getItemId(int position) {
        WearerEmploymentDTO wearerEmploymentDTO = getItem(position);
        return wearerEmploymentDTO != null ? wearerEmploymentDTO.getId() : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            // Inflated without a parent, so the row is not attached here; the ListView adds the
            // returned view itself.
            convertView = inflater.inflate(R.layout.list_wearers, null);
            holder = new ViewHolder();
            holder.txtWearerName = convertView.findViewById(R.id.txtWearerName);
            holder.txtDistributionPointDescription = convertView.findViewById(R.id.txtDistributionPoint);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The ListView passes positions below getCount. A null entry returns the row untouched, so
        // a recycled row keeps its earlier text.
        WearerEmploymentDTO wearerEmploymentDTO = temporaryList.get(position);
        if (wearerEmploymentDTO == null) {
            return convertView;
        }

        // Hidden first because rows are recycled: a row that showed the line before must not keep
        // showing it when inquiry mode is off.
        holder.txtDistributionPointDescription.setVisibility(View.GONE);

        if (isCalledForWearerInquiry) {
            holder.txtDistributionPointDescription.setVisibility(View.VISIBLE);
            holder.txtDistributionPointDescription.setText(wearerEmploymentDTO.getDistributionPoint()
                    .getDescription());

        }

        // Joins name and function with a comma unless the function is the empty string. For
        // example, name Smith with function Driver gives "Smith, Driver", and with function ""
        // gives just "Smith".
        holder.txtWearerName.setText(wearerEmploymentDTO.getWearerName() + ("".equals(wearerEmploymentDTO.getFunction()) ? "" : ", "
                + wearerEmploymentDTO.getFunction()));

        return convertView;
    }

    @Override
    public Filter getFilter() { return new Filter() {
        // performFiltering runs on a background thread and publishResults on the UI thread, so the
        // displayed list is only swapped on the UI thread, right before notifyDataSetChanged
        // redraws.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            temporaryList = (List<WearerEmploymentDTO>) results.values;
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<WearerEmploymentDTO> filteredList = new ArrayList<WearerEmploymentDTO>();

            // A null or empty search restores the full list object itself rather than a copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = wearerEmploymentList;
                results.count = wearerEmploymentList.size();
            } else {
                getFilteredList(constraint, filteredList);
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }
    }; } // getFilter()

    /**
     * @param constraint
     * @param filteredList
     */
    private void getFilteredList(CharSequence constraint, List<WearerEmploymentDTO> filteredList) {

        // Case-insensitive substring match on the wearer name only, keeping the full list's order.
        // The search text mi matches both Smith and Mira. Function and distribution point are not
        // searched.
        for (int i = 0; i < wearerEmploymentList.size(); i++) {
            WearerEmploymentDTO wearerEmploymentDTO = wearerEmploymentList.get(i);
            if (wearerEmploymentDTO.getWearerName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                filteredList.add(wearerEmploymentDTO);
            }
        }
    }

}
