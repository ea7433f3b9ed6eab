/*
 * Shows a wearer's garment assignments, each row with product, size code, id code and, outside
 * scan mode, the clean issue date with a day count. In scan mode, rows are coloured by the unique
 * item's status. Each bind first resets visibility and colours, because rows are recycled, and
 * then applies the look for the item's status.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.sql.Date;
import java.util.List;

public class WearerAssignmentListAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView txtProduct;
        TextView txtSize;
        TextView txtIdCode;
        TextView txtCleanIssueDate;
    }

    /**
     * Scan mode turns on the status colours and hides the clean issue date.
     */
    boolean isScanActivity;
    Context context;
    List<WearerAssignmentDTO> wearerAssignmentList;
    /**
     * Rows are read from here; the constructor sets it to the same object as wearerAssignmentList,
     * and no shown code replaces it.
     */
    List<WearerAssignmentDTO> temporarylist;
    Activity activity;
    LayoutInflater inflater;
    ViewHolder holder;
    Resources res;

    /**
     * Delegates to the three-argument constructor, which sets isScanActivity to false, and then
     * overrides that value.
     */
    public WearerAssignmentListAdapter(Context context, Activity activity, List<WearerAssignmentDTO> wearerAssignmentList, boolean isScanActivity) {
        this(context, activity, wearerAssignmentList);
        this.isScanActivity = isScanActivity;
    }

    public WearerAssignmentListAdapter(Context context, Activity activity,
                                       List<WearerAssignmentDTO> wearerAssignmentList) {
        this.context = context;
        this.wearerAssignmentList = wearerAssignmentList;
        this.temporarylist = wearerAssignmentList;
        this.activity = activity;
        this.isScanActivity = false;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return temporarylist == null ? 0 : temporarylist.size();
    }

    @Override
    public WearerAssignmentDTO getItem(int position) {
        // Returns null past the end; getItemId relies on this to return -1.
        return temporarylist.size() > position ? temporarylist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        WearerAssignmentDTO wearerAssignment = getItem(position);
        // Uses the assignment's id as the row id, or -1 when there is no row or it has no id.
        return wearerAssignment != null && wearerAssignment.getId() != null ? wearerAssignment.getId().longValue() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_products, null);
            holder = new ViewHolder();
            holder.txtProduct = convertView.findViewById(R.id.txtProduct);
            holder.txtSize = convertView.findViewById(R.id.txtSize);
            holder.txtIdCode = convertView.findViewById(R.id.txtIdCode);
            holder.txtCleanIssueDate = convertView.findViewById(R.id.txtCleanIssueDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WearerAssignmentDTO wearerAssignment = temporarylist.get(position);
        if (wearerAssignment == null) {
            return convertView;
        }
        int status = wearerAssignment.getUniqueItem().getStatus();
        // Reset on every bind, so a row recycled from an unknown id or a coloured status does not
        // carry over its hidden fields or colours.
        holder.txtSize.setVisibility(View.VISIBLE);
        holder.txtIdCode.setVisibility(View.VISIBLE);
        holder.txtCleanIssueDate.setVisibility(View.VISIBLE);
        holder.txtProduct.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));
        holder.txtSize.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));
        holder.txtIdCode.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));

        // An unknown id shows only its raw primary id, in red, with the other fields hidden; the
        // product and size are not read in this case.
        if (status == UniqueItemDTO.ID_NOT_EXISTS) {
            holder.txtProduct.setText(wearerAssignment.getUniqueItem().getPrimaryId());
            holder.txtProduct.setTextColor(ContextCompat.getColor(context, R.color.textColorRed));
            holder.txtSize.setVisibility(View.GONE);
            holder.txtIdCode.setVisibility(View.GONE);
            holder.txtCleanIssueDate.setVisibility(View.GONE);
        } else {
            holder.txtProduct.setText(wearerAssignment.getUniqueItem().getProduct().getDescription());
            holder.txtSize.setText(wearerAssignment.getUniqueItem().getSizeDefinition().getCode());
            String idCode = "";
            String itemPrimaryId = wearerAssignment.getUniqueItem().getPrimaryId();
            // Ids longer than 10 characters that Utils.isHexaNumeric accepts show the secondary
            // id; every other id shows the primary id.
            if (Utils.isHexaNumeric(itemPrimaryId) && itemPrimaryId.length() > 10) {
                idCode = wearerAssignment.getUniqueItem().getSecondaryId();
            } else {
                idCode = wearerAssignment.getUniqueItem().getPrimaryId();
            }
            holder.txtIdCode.setText(idCode);
            // The orange and blue status colours apply only in scan mode; other statuses keep the
            // black set above.
            if (isScanActivity && status == UniqueItemDTO.ID_ALREADY_ASSIGNED) {
                holder.txtProduct.setTextColor(ContextCompat.getColor(context, R.color.textColorOrange));
                holder.txtSize.setTextColor(ContextCompat.getColor(context, R.color.textColorOrange));
                holder.txtIdCode.setTextColor(ContextCompat.getColor(context, R.color.textColorOrange));
            } else if (isScanActivity && status == UniqueItemDTO.ID_NOT_IN_INVENTORY) {
                holder.txtProduct.setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
                holder.txtSize.setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
                holder.txtIdCode.setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
            }

            // Hidden first, so scan mode never shows the date; outside scan mode the branch below
            // shows it again.
            holder.txtCleanIssueDate.setVisibility(View.GONE);
            if (!isScanActivity) {
                // Both dates are cut to the day before counting, so the time of day cannot change
                // the count. The text is the date formatted to the device settings, followed by
                // the count in brackets, such as "(5)".
                java.sql.Date d = Utils.fromTimestampToDateWithoutTime(Utils.fromLongToTimestamp(wearerAssignment.getCleanIssueDate()));
                java.sql.Date today = Utils.fromTimestampToDateWithoutTime(Utils.getTs());
                int days = Utils.getDaysBetween(today, d);
                holder.txtCleanIssueDate.setVisibility(View.VISIBLE);
                holder.txtCleanIssueDate.setText(Utils.formatDateUsingDeviceSettings(activity, d, false) + " (" + days + ")");
            }
        }
        return convertView;
    }
}
