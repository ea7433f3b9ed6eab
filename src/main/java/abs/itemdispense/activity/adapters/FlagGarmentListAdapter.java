/*
 * Shows flags as checkable rows. The checked state is not kept in the adapter; it comes from the
 * app-wide list ItemDispenseApp.getListOfCheckedFlags(). While binding a row, getView finds the
 * matching entry by equals and sets that row's checked state on the parent ListView. The parent
 * must therefore be a ListView.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.db.FlagDTO;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

public class FlagGarmentListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FlagDTO> temporaryList;

    public FlagGarmentListAdapter(Activity activity, List<FlagDTO> temporaryList) {
        this.temporaryList = temporaryList;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        if (temporaryList != null) {
            return temporaryList.size();
        } else {
            return 0;
        }
    }

    @Override
    public FlagDTO getItem(int position) {
        // Returns null for positions at or past the end.
        if (temporaryList.size() > position) {
            return temporaryList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        FlagDTO flagDTO = getItem(position);
        if (flagDTO != null) {
            // Returns 0 when there is no item at the position.
            return flagDTO.getId();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_flags, null);
            holder = new ViewHolder();

            holder.checkedTxtFlag = convertView
                    .findViewById(R.id.txtFlag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FlagDTO flagDTO = temporaryList.get(position);

        if (flagDTO == null) {
            return convertView;
        }

        holder.checkedTxtFlag.setText(flagDTO.getDescription());
        // Flags absent from the app-wide list are not touched here, so the ListView keeps that
        // row's current checked state.
        if (ItemDispenseApp.getListOfCheckedFlags().contains(flagDTO)) {
            // The stored instance is looked up because its isChecked value decides the state, and
            // it can be a different object that is merely equal to the adapter's entry.
            int indexTemp = ItemDispenseApp.getListOfCheckedFlags().indexOf(flagDTO);
            FlagDTO flagDTOSelected = ItemDispenseApp.getListOfCheckedFlags().get(indexTemp);
            ((ListView) parent).setItemChecked(position, flagDTOSelected.isChecked());
        }

        return convertView;
    }

    static class ViewHolder {
        CheckedTextView checkedTxtFlag;
    }
}
