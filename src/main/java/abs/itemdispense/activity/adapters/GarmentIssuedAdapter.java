/*
 * Lists the garments about to be issued to a wearer and checks each one against a size rule and an
 * over-issue rule. The user can remove a garment, or open its details to confirm a rule breach.
 * Rows are drawn from temporaryList, which starts as the same list object as issuedGarmentList and
 * is replaced by each filter result. Removal, filtering and the over-issue count all work on
 * issuedGarmentList. getView queries the wearer's inventory through DatabaseHelper for each row it
 * draws, so the rule fields of a WearerAssignmentDTO are worked out again on every redraw until
 * the assignment is marked confirmed.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.GarmentIssuedActivity;
import abs.itemdispense.activity.GarmentIssuedDetailsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.db.WearerInventorySummary;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GarmentIssuedAdapter extends BaseAdapter implements Filterable {

    /**
     * Values compared with ItemDispenseApp's size and over-issue rule settings; getView tests only
     * for IGNORE, which switches the matching rule off.
     */
    public static final String ALLOW = "A";
    public static final String BLOCK = "B";
    public static final String IGNORE = "I";

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageButton btnMark;
        ImageButton btnRemove;
        TextView txtProductDescAndSize;
        TextView txtIdCode;
    }

    /**
     * The list given by the caller, stored without copying, so removals here change the caller's
     * list as well.
     */
    private List<WearerAssignmentDTO> issuedGarmentList;
    /**
     * Rows on screen; the same object as issuedGarmentList until a filter publishes a new list.
     */
    private List<WearerAssignmentDTO> temporaryList;
    private Activity parentActivity;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound; it is reassigned at the start of each getView call and then
     * read by initializeListeners.
     */
    private ViewHolder holder;

    public GarmentIssuedAdapter(Activity activity, List<WearerAssignmentDTO> products) {
        this.issuedGarmentList = products;
        this.temporaryList = products;
        this.parentActivity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.temporaryList == null ? 0 : this.temporaryList.size();
    }

    @Override
    public WearerAssignmentDTO getItem(int position) {
        // Returns null for a position past the shown list instead of throwing.
        return this.temporaryList.size() > position ? this.temporaryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_garment_issued, null);
            holder = new ViewHolder();
            holder.txtProductDescAndSize = convertView.findViewById(R.id.txtProductDescAndSize);
            holder.txtIdCode = convertView.findViewById(R.id.txtIdCode);
            holder.btnMark = convertView.findViewById(R.id.btnMark);
            holder.btnRemove = convertView.findViewById(R.id.btnRemove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind, because a recycled row still holds handlers for
        // the position it showed before.
        initializeListeners(position);

        WearerAssignmentDTO wearerAssignment = temporaryList.get(position);
        if (wearerAssignment == null) {
            return convertView;
        }
        // Fetches what the wearer already holds of this garment's product. The rule checks run
        // only when that list is non-empty; otherwise btnMark's visibility and the rule fields
        // stay as they were.
        List<WearerInventoryDTO> wearerInventoryList = DatabaseHelper.getInstance().getWearerInventoryDbManager().getWearerInventoryByProduct(
                wearerAssignment.getWearerEmployment().getId(),
                wearerAssignment.getUniqueItem().getProduct().getId());

        if(wearerInventoryList!= null &&!wearerInventoryList.isEmpty()){
            // Since && binds tighter than ||, this reads as "confirmed, or both rules IGNORE".
            // Setting the flag makes every later redraw of this assignment skip the checks.
            if(wearerAssignment.isRuleConfirmed() || ItemDispenseApp.getSizeRule().equals(IGNORE)&& ItemDispenseApp.getOverIssueRule().equals(IGNORE)){
                wearerAssignment.setRuleConfirmed(true);
                holder.btnMark.setVisibility(View.INVISIBLE);
            }else{
                // Both rules firing is tested first, so an item breaking both is not reported as
                // breaking just one.
                if (!ItemDispenseApp.getSizeRule().equals(IGNORE) && checkSizeRule(wearerAssignment,wearerInventoryList)
                        && !ItemDispenseApp.getOverIssueRule().equals(IGNORE) && checkOverIssueRule(wearerInventoryList)){
                    wearerAssignment.setRuleType(WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE);
                    holder.btnMark.setVisibility(View.VISIBLE);
                } else if(!ItemDispenseApp.getSizeRule().equals(IGNORE) && checkSizeRule(wearerAssignment,wearerInventoryList)){
                    wearerAssignment.setRuleType(WearerAssignmentDTO.SIZE_RULE);
                    holder.btnMark.setVisibility(View.VISIBLE);
                } else if(!ItemDispenseApp.getOverIssueRule().equals(IGNORE) && checkOverIssueRule(wearerInventoryList)){
                    wearerAssignment.setRuleType(WearerAssignmentDTO.OVER_ISSUE_RULE);
                    holder.btnMark.setVisibility(View.VISIBLE);
                }else{
                    // No enabled rule fires, so the assignment is confirmed without user action.
                    wearerAssignment.setRuleConfirmed(true);
                    holder.btnMark.setVisibility(View.INVISIBLE);
                }
            }
        }

        holder.txtProductDescAndSize.setText(wearerAssignment.getUniqueItem().getProduct().getDescription() + " " + wearerAssignment.getUniqueItem().getSizeDefinition().getDescription());
        String idCode = "";
        String itemPrimaryId = wearerAssignment.getUniqueItem().getPrimaryId();
        // A primary id of 10 characters or fewer is always shown. A longer id that
        // Utils.isHexaNumeric accepts is replaced by the secondary id.
        if (Utils.isHexaNumeric(itemPrimaryId) && itemPrimaryId.length() > 10) {
            idCode = getSecondaryId(wearerAssignment);
        } else{
            idCode = wearerAssignment.getUniqueItem().getPrimaryId();
        }
        holder.txtIdCode.setText(idCode);
        // Runs for every row drawn, so the activity rebuilds its options menu after each bind.
        parentActivity.invalidateOptionsMenu();

        return convertView;
    }

    /**
     * Falls back to an empty string, so a missing secondary id shows a blank code.
     */
    private String getSecondaryId(WearerAssignmentDTO wearerAssignment) {
        return wearerAssignment.getUniqueItem().getSecondaryId() != null ? wearerAssignment.getUniqueItem().getSecondaryId() : "";
    }

    private void initializeListeners(final int position) {

        holder.btnMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnMark(position);
            }
        });

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnRemove(position);
            }
        });
    }

    private void onClickBtnRemove(int position) {
        // Rows are bound from temporaryList, so the tapped row's garment is looked up there and
        // removed from the full list.
        issuedGarmentList.remove(temporaryList.get(position));
        // The cast requires the adapter's activity to be a GarmentIssuedActivity; any other
        // activity throws ClassCastException here.
        GarmentIssuedActivity ga = (GarmentIssuedActivity) parentActivity;
        ga.refreshData();
    }

    private void onClickBtnMark(int position) {
        // The tapped assignment is handed to the details screen through ItemDispenseApp and is
        // stored before startActivity is called.
        Intent intent = new Intent(parentActivity, GarmentIssuedDetailsActivity.class);
        ItemDispenseApp.setCurrentWearerAssignment(temporaryList.get(position));
        parentActivity.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        // As with any Android Filter, performFiltering runs on a worker thread and publishResults
        // runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<WearerAssignmentDTO> filteredProducts = new ArrayList<>();
                // Perform filtering operation
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null query restores the full list object, which undoes filtering
                    // and shows later removals.
                    results.values = issuedGarmentList;
                    results.count = issuedGarmentList.size();
                } else {
                    getFilteredList(constraint, filteredProducts);
                    results.values = filteredProducts;
                    results.count = filteredProducts.size();
                }
                return results;
            }

            // Replaces the shown list and redraws. The result is either the full list itself or a
            // new list of matches.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                temporaryList = (List<WearerAssignmentDTO>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps, in list order, each garment whose String.valueOf text contains the query, comparing
     * both in lowercase, so "ABC" matches text containing "abc".
     */
    private void getFilteredList(CharSequence constraint, List<WearerAssignmentDTO> filteredProducts) {
        for (int i = 0; i < issuedGarmentList.size(); i++) {
            WearerAssignmentDTO product = issuedGarmentList.get(i);
            String newConstraint = String.valueOf(product).toLowerCase();

            if (newConstraint.contains(constraint.toString().toLowerCase())) {
                filteredProducts.add(product);
            }
        }
    }

    /**
     * Returns true, a breach, when no inventory entry has the garment's size definition id,
     * meaning the wearer holds this product only in other sizes; one match returns false.
     */
    private boolean checkSizeRule(WearerAssignmentDTO wearerAssignment, List<WearerInventoryDTO> wearerInventoryList) {
        boolean flag = true;

        for(WearerInventoryDTO wearerInventoryDTO:wearerInventoryList){
            if(wearerInventoryDTO.getSizeDefinition().getId() == wearerAssignment.getUniqueItem().getSizeDefinition().getId()){
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Counts every garment in issuedGarmentList, shown or filtered out, with the product of the
     * first inventory entry, and adds the issued total of the first summary for that product.
     * Example: issued 2, allowed 3: one such garment gives 3, not over; two give 4, a breach. The
     * caller only calls this with a non-empty wearerInventoryList.
     */
    private boolean checkOverIssueRule(List<WearerInventoryDTO> wearerInventoryList){
        int count = 0;
        boolean flag = false;

        for(WearerAssignmentDTO wearerAssignmentDTO:issuedGarmentList){
            if (wearerAssignmentDTO.getUniqueItem().getProduct().getId() == wearerInventoryList.get(0).getProduct().getId()){
                count++;
            }
        }

        List<WearerInventorySummary> wearerInventorySummaries = DatabaseHelper.getInstance().getWearerInventoryDbManager().getSummaryListOfWearerInventories(wearerInventoryList.get(0).getProduct().getId());

        if(wearerInventorySummaries.get(0).getIssued() + count > wearerInventorySummaries.get(0).getAllowed())
            flag = true;

        return flag;
    }
}
