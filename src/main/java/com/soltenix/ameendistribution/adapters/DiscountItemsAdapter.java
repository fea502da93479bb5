/*
 * Shows bill discounts as rows read from string maps and sends edit taps back to the discounts
 * fragment. Each row's ViewHolder goes along with the position, so the fragment can update that
 * row's views directly. A changed-value marker appears when the map flags the discount as changed.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.IBillDiscountsFragment;
import com.soltenix.ameendistribution.bill.BillDiscountsFragment;

import java.util.HashMap;
import java.util.List;

public class DiscountItemsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<HashMap<String, String>> itemsList;
	IBillDiscountsFragment _billDiscountsFragment;

	ImageView thumb_image;

	/**
	 * The second argument supplies the context that is used for inflation and resources.
	 */
	public DiscountItemsAdapter(BillDiscountsFragment discountsFragment, Context discountList, List<HashMap<String, String>> iList) {
		_billDiscountsFragment = discountsFragment;
		context = discountList;
		itemsList = iList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg) {
		final View_Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discount_row, null);
			holder = new View_Holder();
			holder.tvDiscName =  convertView.findViewById(R.id.tvDiscName);
			holder.tvDiscValue =  convertView.findViewById(R.id.tvDiscValue);
			holder.tvDiscCustomValue =  convertView.findViewById(R.id.tvDiscCustomValue);
			holder.editDiscount =  convertView.findViewById(R.id.ImEditDisc001);
			holder.Layout =  convertView.findViewById(R.id.linear_bck);
			holder.ValueChanged =  convertView.findViewById(R.id.ivValueChanged);
			convertView.setTag(holder);
		} else {
			holder = (View_Holder) convertView.getTag();
		}
		// The normal background is restored on every bind, so any other background set on a
		// recycled row's layout does not carry over.
		holder.Layout.setBackground(context.getResources().getDrawable(R.drawable.bck_normal));
		holder.tvDiscName.setText(itemsList.get(position).get("Name"));
		// CalcedValue and CustomValue are shown exactly as stored, with no number formatting.
		holder.tvDiscValue.setText(itemsList.get(position).get("CalcedValue") );
		holder.tvDiscCustomValue.setText(itemsList.get(position).get("CustomValue"));
		// The listener is replaced on every bind, so a tap always passes the row's current
		// position and holder to EditDiscount.
		holder.editDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_billDiscountsFragment.EditDiscount(position, holder);
			}
		});
		// Every map must contain an "isChange" key, because a missing key makes get return null
		// and equals then throws; only the value "1" shows the marker.
		if( itemsList.get(position).get("isChange").equals("1")){
			holder.ValueChanged.setVisibility(View.VISIBLE);
		}else{
			holder.ValueChanged.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Integer division already floors non-negative values, for example 7 and 3 give row 2; a
	 * columnsCount of 0 throws ArithmeticException.
	 */
	int getCellRowPos(int listPos, int columnsCount) {
		return (int) Math.floor(listPos / columnsCount);
	}

	/**
	 * Public and static so that the fragment receiving it from the edit click can reach the row's
	 * layout and views.
	 */
	public static class View_Holder {
		public LinearLayout Layout;
		ImageView editDiscount,ValueChanged;
		TextView tvDiscName, tvDiscValue, tvDiscCustomValue;

	}
}
