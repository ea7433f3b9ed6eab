/*
 * Lists distribution points by description and filters them by case-insensitive substring. The
 * adapter keeps the full list and a displayed list, which start as the same object. Every
 * position-based method reads the displayed list. The filter replaces the displayed list and
 * notifies the view, and an empty or null constraint restores the full list. Rows come from
 * list_locations, and a ViewHolder is stored in each row's tag.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.db.DistributionPointDTO;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DistributionPointListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Source list for filtering; it is set only in the constructor.
	 */
	List<DistributionPointDTO> distributionPointList;
	Context context;
	LayoutInflater inflater;
	Resources res;
	/**
	 * A single shared field that is overwritten on each getView call.
	 */
	ViewHolder holder;
	/**
	 * The displayed list: the full list at first, then whatever the last filter published.
	 */
	List<DistributionPointDTO> temporarylist;

	public DistributionPointListAdapter(Context context, Activity activity,
			List<DistributionPointDTO> distributionPointList) {
		super();
		this.context = context;
		this.distributionPointList = distributionPointList;
		this.temporarylist = distributionPointList;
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
	public DistributionPointDTO getItem(int position) {
		// Returns null for positions at or past the end; negative positions are not guarded.
		if (temporarylist.size() > position) {
			return temporarylist.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when there is no item at the position.
		DistributionPointDTO distributionPointDTO = getItem(position);
		if (null != distributionPointDTO) {
			return distributionPointDTO.getId();
		} else {
			return 0;

		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_locations, null);
			holder = new ViewHolder();

			holder.txtDistrPointDescription = convertView
					.findViewById(R.id.txtLocation);

			// Later calls reuse the holder from the tag instead of running findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DistributionPointDTO distributionPointDTO = temporarylist.get(position);

		if (distributionPointDTO == null) {
			return convertView;
		}
		holder.txtDistrPointDescription.setText(distributionPointDTO
				.getDescription());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread and swaps in the list that performFiltering built on a
				// worker thread.
				temporarylist = (List<DistributionPointDTO>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return filterResultsBasedOnConstraint(constraint);
			}

			private FilterResults filterResultsBasedOnConstraint(
					CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<DistributionPointDTO> filteredItems = new ArrayList<>();

				// An empty constraint returns the original list object itself, not a copy.
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.values = distributionPointList;
					results.count = distributionPointList.size();
				} else {
					getFilteredList(constraint, filteredItems);

					results.values = filteredItems;
					results.count = filteredItems.size();
				}
				return results;
			}
		};
		return filter;
	}

	private void getFilteredList(CharSequence constraint,
			List<DistributionPointDTO> itemsfilter) {
		for (int i = 0; i < distributionPointList.size(); i++) {
			DistributionPointDTO filterableString = distributionPointList
					.get(i);
			// Both sides are lowercased, so the constraint "nor" matches the description "North
			// Gate".
			if (filterableString.getDescription().toLowerCase()
					.contains(constraint.toString().toLowerCase())) {
				itemsfilter.add(filterableString);
			}
		}
	}

	static class ViewHolder {
		TextView txtDistrPointDescription;
	}
}
