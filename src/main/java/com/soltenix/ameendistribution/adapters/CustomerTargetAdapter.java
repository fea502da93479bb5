/*
 * Lists CustomerTarget objects in rows of customer_target_row, showing the product and unit names
 * plus the CustTarget, DistStock, CustStock, AverageSales and Diff values, each rounded to two
 * places by GlobalClass.round. It also works out what percent of the target the average sales
 * reach and colours that cell in bands: red for 0% or when there is no positive target, dark
 * orange up to 50%, and green above that. Rows are recycled through a ViewHolder kept in the
 * view's tag.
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
import com.soltenix.ameendistribution.data.CustomerTarget;

import java.util.ArrayList;

public class CustomerTargetAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is kept by reference and each element is one row.
     */
    ArrayList<CustomerTarget> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;

    public CustomerTargetAdapter(Context context, ArrayList<CustomerTarget> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder = null;

        // The eight TextViews are looked up only when a row is inflated; a recycled row reuses
        // them from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.customer_target_row, null);
            holder = new ViewHolder();
            holder.tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            holder.tvUnity = (TextView) view.findViewById(R.id.tvUnity);
            holder.tvTarget = (TextView) view.findViewById(R.id.tvTarget);
            holder.tvDistStock = (TextView) view.findViewById(R.id.tvDistStock);
            holder.tvCustStock = (TextView) view.findViewById(R.id.tvCustStock);
            holder.tvSales = (TextView) view.findViewById(R.id.tvSales);
            holder.tvDiff = (TextView) view.findViewById(R.id.tvDiff);
            holder.tvPercent = (TextView) view.findViewById(R.id.tvPercent);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.tvProductName.setText(itemsList.get(position).MatName);
        holder.tvUnity.setText(itemsList.get(position).UnitName);
        // Each amount is rounded to two places by GlobalClass.round before String.valueOf turns it
        // into text.
        holder.tvTarget.setText(String.valueOf(GlobalClass.round(itemsList.get(position).CustTarget, 2)));
        holder.tvDistStock.setText(String.valueOf(GlobalClass.round(itemsList.get(position).DistStock, 2)));
        holder.tvCustStock.setText(String.valueOf(GlobalClass.round(itemsList.get(position).CustStock, 2)));
        holder.tvSales.setText(String.valueOf(GlobalClass.round(itemsList.get(position).AverageSales, 2)));
        holder.tvDiff.setText(String.valueOf(GlobalClass.round(itemsList.get(position).Diff, 2)));

        // The percentage is computed only for a positive target, which also keeps the division
        // below from dividing by zero. A zero or negative target shows N/A on red.
        if (itemsList.get(position).CustTarget > 0) {
            // This is average sales as a percent of the target, rounded to two places. For
            // example, sales of 30 against a target of 120 give 30 * 100 / 120 = 25.0, shown as
            // "25.0%" on dark orange.
            double dPercent = GlobalClass.round((itemsList.get(position).AverageSales * 100) /
                    itemsList.get(position).CustTarget, 2);
            holder.tvPercent.setText(String.valueOf(dPercent) + "%");

            // The bands are checked in order: exactly 0 is red, above 0 up to and including 50 is
            // dark orange, and above 50 is green. So 50.0 shows dark orange and 50.01 shows green.
            if (dPercent == 0) {  // 0%
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
            } else if (dPercent > 0 && dPercent <= 50) {
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkOrange));
            } else if (dPercent > 50) {
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Green));
            }
        } else {
            holder.tvPercent.setText("N/A");
            holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
        }
        return view;
    }

    /**
     * Gives the grid row of a cell by integer division. For example, position 9 with 4 columns is
     * row 9 / 4 = 2.
     */
    int getCellRowPos(int position, int numCols) {
        return position / numCols;
    }

    /**
     * Holds the eight TextViews of one inflated target row.
     */
    static class ViewHolder {
        TextView tvProductName, tvUnity, tvTarget, tvDistStock, tvCustStock, tvSales, tvDiff, tvPercent;
    }
}
