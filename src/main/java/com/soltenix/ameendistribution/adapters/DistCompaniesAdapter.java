/*
 * Lists distribution companies by name in the platform's single-choice row layout, applying the
 * app font to each row. The list field is public, so other code can read the same list object this
 * adapter displays.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.DistCompany;

import java.util.ArrayList;

public class DistCompaniesAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	public ArrayList<DistCompany> DistCompaniesList;

	public DistCompaniesAdapter(Context context, ArrayList<DistCompany> distCompaniesList) {
		this.context = context;
		DistCompaniesList = distCompaniesList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DistCompaniesAdapter() {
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
		return DistCompaniesList.size();
	}

	/**
	 * Reuses the given view when there is one and applies the font and the name on every call; the
	 * view returned is the text1 view inside the row.
	 */
	@Override
	public View getView(final int position, View v, ViewGroup arg) {
		View item = v != null ? v : inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
		TextView textView = item.findViewById(android.R.id.text1);
		GlobalClass.StaticCore.overrideAdapterFonts(context, textView);
		textView.setText(DistCompaniesList.get(position).Name);

		return  textView;
	}

}
