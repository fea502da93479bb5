/*
 * Lists a day's visits, one row per Visit, with a running number, the customer name looked up from
 * the GUID-to-name map, an active or inactive state label, the start date and time, the finish
 * time and the length in minutes. The caller supplies both collections, and rows follow the order
 * of the visit list. Each getView call inflates a new row and fills it. Any error while filling a
 * row is reported through GlobalClass and logged rather than thrown.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Visit;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VisitsReportAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Maps customer GUIDs to display names; a visit whose GUID has no entry gets a null name.
	 */
	LinkedHashMap<String, String> CustomerList;
	ArrayList<Visit> visitList;

	/**
	 * Both collections are kept as given, so later changes to them show once the list redraws.
	 */
	public VisitsReportAdapter(Context context, LinkedHashMap<String, String> CustomerList, ArrayList<Visit> visitList) {
		this.context = context;

		this.CustomerList = CustomerList;
		this.visitList = visitList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return visitList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not stable across
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, even when a recycled convertView is offered.
		View vi = inflater.inflate(R.layout.visits_report_item_row, null);

		ViewHolder holder = new ViewHolder();
		holder.tvCounter = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_counter);
		holder.tvCustomerName = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_customer_name);
		holder.tvDate = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_date);
		holder.tvVisitState = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_visit_state);
		holder.tvStartTime = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_start_time);
		holder.tvEndTime = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_end_time);
		holder.tvDuration = (TextView) vi
				.findViewById(R.id.daily_visite_item_tv_duration);

		vi.setTag(holder);
		try {
			holder.tvCustomerName
					.setText(CustomerList.get(visitList.get(position).CustomerGuid));
			holder.tvCounter.setText("" + (position + 1));
			// States 0 and 3 show as inactive and every other value shows as active.
			if (visitList.get(position).State == 0
					|| visitList.get(position).State == 3) {
				holder.tvVisitState.setText(context.getResources().getString(
						R.string.visit_state_inactive));
			} else {
				holder.tvVisitState.setText(context.getResources().getString(
						R.string.visit_state_active));
			}

			holder.tvDate
					.setText(GlobalClass.StaticCore.DateToString(visitList.get(
							position).StartTime, "yyyy-MM-dd"));
			holder.tvStartTime
					.setText(GlobalClass.StaticCore.DateToString(visitList.get(
							position).StartTime, "HH:mm"));
			holder.tvEndTime.setText(GlobalClass.StaticCore.DateToString(
					visitList.get(position).FinishTime, "HH:mm"));
			// A null StartTime or FinishTime throws here or in the formatting above; the catch
			// leaves the row with the fields set so far.
			long diff = visitList.get(position).FinishTime.getTime()
					- visitList.get(position).StartTime.getTime();
			// Integer division truncates to whole minutes, so 150,000 ms gives 2, and a finish
			// before the start gives a negative number.
			long duration = diff / (60 * 1000);

			holder.tvDuration.setText("" + duration);

		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			Log.v("ERROR", "" + e.getMessage());
		}
		return vi;
	}

	static class ViewHolder {
		TextView tvCustomerName, tvDate;
		TextView tvStartTime, tvEndTime, tvDuration, tvVisitState, tvCounter;

	}
}
