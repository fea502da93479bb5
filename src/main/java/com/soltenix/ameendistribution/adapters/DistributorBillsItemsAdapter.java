/*
 * Shows distributor bills as rows built from string maps, with number, customer, type, date, net
 * total with currency, and notes. Synced bills are tinted light green and all others white, and
 * the color is reset on every bind so recycled rows show the right color.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DistributorBillsItemsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<HashMap<String, String>> itemsList;

	ImageView thumb_image;

	int columnsCount;

	public DistributorBillsItemsAdapter(Context context , List<HashMap<String, String>> iList, int columnsCount) {
		this.context = context;
		itemsList = iList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.columnsCount = columnsCount;
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	/**
	 * Child views are looked up once when a row is inflated and then read back from the row's tag
	 * on later binds.
	 */
	@Override
	public View getView(final int position, View converterView, ViewGroup arg) {
		final View_Holder holder;
		if (converterView == null) {
			converterView = inflater.inflate(R.layout.distributor_bills_list_row, null);
			holder = new View_Holder();
			holder.tvNumber = (TextView) converterView.findViewById(R.id.tvDistBillsNumber);
			holder.tvCustomer =  converterView.findViewById(R.id.tvCustomer);
			holder.tvType =  converterView.findViewById(R.id.tvDistBillType);
			holder.tvDate =  converterView.findViewById(R.id.tvDate);
			holder.tvTotal =  converterView.findViewById(R.id.tvTotal);
			holder.tvNotes =  converterView.findViewById(R.id.tvNote);
			converterView.setTag(holder);

		} else {
			holder = (View_Holder) converterView.getTag();
		}
		holder.tvNumber.setText(itemsList.get(position).get("Number"));
		holder.tvCustomer.setText(itemsList.get(position).get("CustomerName"));
		holder.tvType.setText(itemsList.get(position).get("Name"));
		// The date is parsed and reformatted with the same yyyy-MM-dd pattern, so the value shows
		// in the same form through the core date helpers.
		holder.tvDate.setText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(itemsList.get(position).get("Date"),"yyyy-MM-dd"), "yyyy-MM-dd"));
		// Net is rounded to DeciamlFormatNumber decimals using an English locale, so the decimal
		// point stays a dot that parseDouble can read back; for example "12.3456" with 2 decimals
		// becomes 12.35. That number then goes to DecimalNumberPrint, and the currency name is
		// appended with no space.
		holder.tvTotal.setText(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%."+ GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(itemsList.get(position).get("Net"))))) + itemsList.get(position).get("CurrencyName"));
		holder.tvNotes.setText(itemsList.get(position).get("Notes"));

		// The "IsSync" key must be present, or equals throws on null; only the exact string "true"
		// counts as synced.
		if ((itemsList.get(position).get("IsSync").equals("true"))) {
			converterView.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGreen));
		} else {
			converterView.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
		}

		return converterView;

	}

	/**
	 * Integer division already floors non-negative values, for example position 7 with 3 columns
	 * gives row 2; a columnsCount of 0 throws ArithmeticException.
	 */
	int getCellRowPos(int listPos, int columnsCount) {
		return (int) Math.floor(listPos / columnsCount);
	}

	static class View_Holder {
		TextView tvNumber,tvCustomer,tvType,tvDate,tvTotal,tvNotes;
	}
}
