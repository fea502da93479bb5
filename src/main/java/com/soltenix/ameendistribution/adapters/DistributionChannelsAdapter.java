/*
 * Supplies distribution channel names to a spinner using the platform's dropdown item layout. Each
 * row shows the Name of the channel at that index, with the app font applied.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.DistributionChannel;

import java.util.ArrayList;

public class DistributionChannelsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<DistributionChannel> distributionChannelsList;

	public DistributionChannelsAdapter(Context context, ArrayList<DistributionChannel> distributionChannelslist) {
		this.context = context;
		distributionChannelsList = distributionChannelslist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DistributionChannelsAdapter() {
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		return distributionChannelsList.size();
	}

	/**
	 * A recycled view is reused as it is, and its text and font are set again on every call, so a
	 * reused row never shows the previous channel.
	 */
	@Override
	public View getView(final int position, View v, ViewGroup arg) {
		View item = v != null ? v :
				inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		TextView textView = item.findViewById(android.R.id.text1);
		GlobalClass.StaticCore.overrideAdapterFonts(context, textView);
		// Positions index straight into the list passed to the constructor, so the list must not
		// shrink while the spinner is shown.
		textView.setText(distributionChannelsList.get(position).Name);
		return textView;
	}

}
