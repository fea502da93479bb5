/*
 * Shows per-product distributor targets next to average sales, with the difference and achieved
 * percentage worked out in getView rather than stored. Each row looks up its Product by MatGuid to
 * get the display name. The unit label is then picked from that product according to the record's
 * Unit number. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.DistributorTarget;
import com.soltenix.ameendistribution.data.Product;

import java.util.ArrayList;

public class DistributorTargetAdapter extends BaseAdapter  {

    Context context;
    ArrayList<DistributorTarget> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;

    public DistributorTargetAdapter(Context context, ArrayList<DistributorTarget> itemsList) {

        this.context=context;
        this.itemsList = itemsList;

        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        DistributorTargetAdapter.ViewHolder viewHolder = null;

        if (view == null) {
            view = this.inflater.inflate(R.layout.distributor_target_row, null);

            viewHolder = new DistributorTargetAdapter.ViewHolder();
            viewHolder.tvProductName=(TextView)view.findViewById(R.id.tvProductName);
            viewHolder.tvUnity=(TextView)view.findViewById(R.id.tvUnity);
            viewHolder.tvTarget=(TextView)view.findViewById(R.id.tvTarget);
            viewHolder.tvSales=(TextView)view.findViewById(R.id.tvSales);
            viewHolder.tvDiff=(TextView)view.findViewById(R.id.tvDiff);
            viewHolder.tvPercent=(TextView)view.findViewById(R.id.tvPercent);



            view.setTag(viewHolder);

        } else {
            viewHolder=(DistributorTargetAdapter.ViewHolder)view.getTag();
        }

        // The product lookup can return null; then name and unit stay blank while the numbers are
        // still shown.
        Product product=Product.Get(context,itemsList.get(position).MatGuid);
        String Unit="";
        // Cleared first so a reused row never keeps the previous product's name when the lookup
        // finds nothing.
        viewHolder.tvProductName.setText("");
        if(product!=null) {
            viewHolder.tvProductName.setText(product.getName());
            // Unit 2 picks Unit2 and 3 picks Unit3; any other value, including 0 or 1, falls back
            // to Unity.
            switch (itemsList.get(position).Unit) {
                case 2:
                    Unit=product.Unit2;
                    break;
                case 3:
                    Unit=product.Unit3;
                    break;
                default:
                    Unit=product.Unity;
                    break;
            }
        }
        viewHolder.tvUnity.setText(Unit);
        viewHolder.tvTarget.setText(String.valueOf(GlobalClass.round(itemsList.get(position).Target,2)));
        viewHolder.tvSales.setText(String.valueOf(GlobalClass.round(itemsList.get(position).AverageSales,2)));
        // Difference is sales minus target, so sales 120 against target 100 shows 20.0, and a
        // shortfall shows a negative number.
        viewHolder.tvDiff.setText(String.valueOf(GlobalClass.round(itemsList.get(position).AverageSales-itemsList.get(position).Target,2)));
        // Percent is sales*100/target with no percent sign; for example, 120*100/100 gives 120.0.
        // When Target is 0 the cell is left empty instead of dividing.
        viewHolder.tvPercent.setText(itemsList.get(position).Target!=0 ? String.valueOf(GlobalClass.round((itemsList.get(position).AverageSales*100)/itemsList.get(position).Target,2)) : "");
        return view;
    }

    int getCellRowPos(int column, int itemCounter) {
        return column / itemCounter;
    }

    /**
     * Caches the six TextViews of one inflated row.
     */
    static class ViewHolder {
        TextView tvProductName,tvUnity,tvTarget,tvSales,tvDiff,tvPercent;
    }
}
