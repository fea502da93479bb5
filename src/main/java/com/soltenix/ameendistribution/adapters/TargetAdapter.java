/*
 * Shows each Target as a row comparing its target with average sales for one product. getView
 * looks up the Product by MatGuid to get the name and a unit label chosen by Target.Unit. It shows
 * target, sales and their difference rounded to two places by GlobalClass.round, plus a percent
 * cell coloured by how much of the target has been reached.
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
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Target;

import java.util.ArrayList;

public class TargetAdapter extends BaseAdapter {

    /**
     * Stored by reference from the constructor and read by position in getView.
     */
    ArrayList<Target> itemsList;
    LayoutInflater inflater;
    Context context;

    public TargetAdapter(Context context,ArrayList<Target> targets) {
        this.context=context;
        itemsList =targets;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView tvUnity;
        TextView tvProductName;
        TextView tvTarget;
        TextView tvSales;
        TextView tvDiff;
        TextView tvPercent;
    }

    ImageView thumb_image;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TargetAdapter.ViewHolder holder=null;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.distributor_target_row, null);
            holder= new TargetAdapter.ViewHolder();
            holder.tvProductName =(TextView) convertView.findViewById(R.id.tvProductName);
            holder.tvUnity =(TextView) convertView.findViewById(R.id.tvUnity);
            holder.tvTarget =(TextView) convertView.findViewById(R.id.tvTarget);
            holder.tvSales =(TextView) convertView.findViewById(R.id.tvSales);
            holder.tvDiff=(TextView) convertView.findViewById(R.id.tvDiff);
            holder.tvPercent=(TextView) convertView.findViewById(R.id.tvPercent);
            convertView.setTag(holder);
        }
        else {
            holder=(TargetAdapter.ViewHolder)convertView.getTag();
        }

        // The unit and product name are cleared first, so a recycled row shows blanks rather than
        // the previous product when Product.Get returns null.
        String unity ="";
        holder.tvProductName.setText("");
        // The product is looked up on every bind, for both new and recycled rows.
        Product product= Product.Get(context,itemsList.get(position).MatGuid);
        if (product!=null) {
            holder.tvProductName.setText(product.getName());
            // A Unit of 2 selects Unit2 and 3 selects Unit3. Any other value falls back to Unity.
            switch (itemsList.get(position).Unit) {
                case 2:
                    unity = product.Unit2;
                    break;
                case 3:
                    unity = product.Unit3;
                    break;
                default:
                    unity = product.Unity;
                    break;
            }
        }
        holder.tvUnity.setText(unity);
        holder.tvTarget.setText(String.valueOf(GlobalClass.round(itemsList.get(position).Target,2)));
        holder.tvSales.setText(String.valueOf(GlobalClass.round(itemsList.get(position).AverageSales,2)));
        // Negative when sales fall short. For example, target 120 with sales 90 gives -30.0.
        double Diff =GlobalClass.round(itemsList.get(position).AverageSales-itemsList.get(position).Target,2);
        holder.tvDiff.setText(String.valueOf(Diff));

        // The percent is computed only for a positive Target, which keeps division by zero out.
        // Otherwise the cell shows "N/A" on Red.
        if (itemsList.get(position).Target>0) {
            // For example, sales 45 against target 120 gives 37.5, which takes the DarkOrange
            // branch.
            double Percent=GlobalClass.round(100.0 * itemsList.get(position).AverageSales/ itemsList.get(position).Target,2);
            holder.tvPercent.setText(String.valueOf(Percent)+"%");

            // Exactly 0 is Red, above 0 up to 50 is DarkOrange, and above 50 is Green.
            if (Percent==0)
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
            else if (Percent>0 && Percent<=50)
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkOrange));
            else if (Percent>50)
                holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Green));
        }
        else {
            holder.tvPercent.setText("N/A");
            holder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
        }
        return convertView;
    }


    /**
     * Integer division gives the grid row. For example, position 5 with 2 columns gives row 2.
     */
    int getCellRowPos(int position, int columns) {
        return (position) / columns;
    }





}
