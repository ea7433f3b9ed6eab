/*
 * Lists collected garments from wearer assignments, showing product, size, an id code, either the
 * wearer's name or a status message, and a flag button. The displayed list is the same object as
 * the list passed in. Each bind reads the garment's flag state from the database, and the
 * isScanActivity flag controls the button's final visibility.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class GarmentCollectedListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    Resources res;
    Activity activity;
    /**
     * A single shared field that is overwritten on each getView call.
     */
    ViewHolder holder;
    /**
     * False unless the four-argument constructor is used.
     */
    boolean isScanActivity;
    List<WearerAssignmentDTO> wearerAssignmentList;
    List<WearerAssignmentDTO> temporarylist;

    public GarmentCollectedListAdapter(Context context, Activity activity, List<WearerAssignmentDTO> wearerAssignmentList, boolean isScanActivity) {
        // Delegates first, then overwrites the false that the other constructor sets.
        this(context, activity, wearerAssignmentList);
        this.isScanActivity = isScanActivity;
    }

    public GarmentCollectedListAdapter(Context context, Activity activity, List<WearerAssignmentDTO> wearerAssignmentList) {
        super();
        this.context = context;
        this.wearerAssignmentList = wearerAssignmentList;
        this.temporarylist = wearerAssignmentList;
        this.activity = activity;
        isScanActivity = false;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.res = context.getResources();
    }

    @Override
    public int getCount() {
        if (temporarylist != null) {
            return temporarylist.size();
        } else {
            return 0;
        }
    }

    @Override
    public WearerAssignmentDTO getItem(int position) {
        if (temporarylist.size() > position) {
            return temporarylist.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {

        WearerAssignmentDTO wearerAssignmentDTO = getItem(position);
        if (null != wearerAssignmentDTO) {
            return wearerAssignmentDTO.getId();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_garment_collected, null);
            holder = new ViewHolder();
            holder.txtProduct = convertView.findViewById(R.id.txtSoiledProduct);
            holder.txtSize = convertView.findViewById(R.id.txtSoiledSize);
            holder.txtIdCode = convertView.findViewById(R.id.txtSoiledIdCode);
            holder.txtAssignedWearer = convertView.findViewById(R.id.txtAssignedWearerName);
            holder.btnFlag = convertView.findViewById(R.id.btnFlag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WearerAssignmentDTO garmentCollectedDTO = temporarylist.get(position);
        if (garmentCollectedDTO == null) {
            return convertView;
        }

        holder.txtProduct.setText(garmentCollectedDTO.getUniqueItem().getProduct().getDescription());
        holder.txtSize.setText(garmentCollectedDTO.getUniqueItem().getSizeDefinition().getDescription());
        // An id of -1 shows "not issued" in red. Otherwise, a unique-item status of
        // ID_ALREADY_COLLECTED shows an orange message, and any other status shows the wearer's
        // name in black.
        if (garmentCollectedDTO.getId() != -1) {
            if (garmentCollectedDTO.getUniqueItem().getStatus() == UniqueItemDTO.ID_ALREADY_COLLECTED) {
                holder.txtAssignedWearer.setText(convertView.getResources().getString(R.string.msgAlreadyCollected));
                holder.txtAssignedWearer.setTextColor(ContextCompat.getColor(context, R.color.textColorOrange));
            } else {
                holder.txtAssignedWearer.setText(garmentCollectedDTO.getWearerEmployment().getWearerName());
                // Reset, so a reused row does not keep an orange or red colour for a wearer name.
                holder.txtAssignedWearer.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));
            }
        } else {
            holder.txtAssignedWearer.setText(convertView.getResources().getString(R.string.msgNotIssued));
            // Every branch sets the colour, so a recycled row never keeps the previous row's
            // colour.
            holder.txtAssignedWearer.setTextColor(ContextCompat.getColor(context, R.color.textColorRed));
        }

        // Long hex primary ids (e.g. RFID tags) are shown by their secondary id
        String idCode = garmentCollectedDTO.getUniqueItem().getPrimaryId();
        // Only a hex-only primary id longer than 10 characters is replaced. For example,
        // "0123456789AB" (12 characters) shows the secondary id, while "12345" stays as the
        // primary id.
        if (Utils.isHexaNumeric(idCode) && idCode.length() > 10) {
            idCode = garmentCollectedDTO.getUniqueItem().getSecondaryId();
        } else {
            idCode = garmentCollectedDTO.getUniqueItem().getPrimaryId();
        }
        holder.txtIdCode.setText(idCode);

        // Queried from the database each time a row is bound.
        boolean isFlagged = DatabaseHelper.getInstance().getUniqueItemFlagDbManager().isUniqueItemFlagged(garmentCollectedDTO.getUniqueItem());
        // Hidden first so a recycled row does not keep a flag shown for an earlier item.
        holder.btnFlag.setVisibility(View.GONE);
        if (isFlagged) {
            holder.btnFlag.setVisibility(View.VISIBLE);
            holder.btnFlag.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flagitem));
        }

        // Visibility is set here from isScanActivity alone, after the flagged check, so the
        // flagged check only affects which drawable is set.
        holder.btnFlag.setVisibility(isScanActivity ? View.GONE : View.VISIBLE);

        return convertView;

    }

    static class ViewHolder {
        TextView txtProduct;
        TextView txtSize;
        TextView txtIdCode;
        TextView txtAssignedWearer;
        ImageButton btnFlag;
    }
}
