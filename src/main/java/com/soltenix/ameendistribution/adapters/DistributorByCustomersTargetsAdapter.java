/*
 * Binds a list of CustomerTarget records to list rows, one row per record, showing product, unit,
 * target, distributor stock, average sales and difference. getView inflates the row layout only
 * when no view is offered for reuse. It caches the seven TextViews in a ViewHolder stored as the
 * view's tag and rewrites every field on each call. The percent cell is worked out here rather
 * than read from the record, and its background colour shows how far average sales have reached
 * the target.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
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

public class DistributorByCustomersTargetsAdapter extends BaseAdapter {

    Context context;
    ArrayList<CustomerTarget> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;

    public DistributorByCustomersTargetsAdapter(Context context, ArrayList<CustomerTarget> itemsList) {
        this.context=context;
        this.itemsList = itemsList;

        // The inflater is fetched once here and reused by every getView call that has to create a
        // new row.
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

        DistributorByCustomersTargetsAdapter.ViewHolder viewHolder = null;

        // A null view means no row is available for reuse, so one is inflated and its child
        // lookups are cached; otherwise the cached holder comes back from the tag and findViewById
        // is not repeated.
        if (view == null) {
            view = this.inflater.inflate(R.layout.distributor_by_customers_targets_row, null);

            viewHolder = new ViewHolder();
            viewHolder.tvProductName=(TextView)view.findViewById(R.id.tvProductName);
            viewHolder.tvUnity=(TextView)view.findViewById(R.id.tvUnity);
            viewHolder.tvTarget=(TextView)view.findViewById(R.id.tvTarget);
            viewHolder.tvDistStock=(TextView)view.findViewById(R.id.tvDistStock);
            viewHolder.tvSales=(TextView)view.findViewById(R.id.tvSales);
            viewHolder.tvDiff=(TextView)view.findViewById(R.id.tvDiff);
            viewHolder.tvPercent=(TextView)view.findViewById(R.id.tvPercent);



            view.setTag(viewHolder);

        } else {
            viewHolder=(DistributorByCustomersTargetsAdapter.ViewHolder)view.getTag();
        }

        // Every field is rewritten on each call because a reused row still shows the values of the
        // record it last displayed.
        viewHolder.tvProductName.setText(itemsList.get(position).MatName);
        viewHolder.tvUnity.setText(itemsList.get(position).UnitName);
        viewHolder.tvTarget.setText(String.valueOf(GlobalClass.round(itemsList.get(position).CustTarget,2)));
        viewHolder.tvDistStock.setText(String.valueOf(GlobalClass.round(itemsList.get(position).DistStock,2)));
        viewHolder.tvSales.setText(String.valueOf(GlobalClass.round(itemsList.get(position).AverageSales,2)));
        viewHolder.tvDiff.setText(String.valueOf(GlobalClass.round(itemsList.get(position).Diff,2)));
        // The percent is computed only for a positive target; a target of zero or below shows N/A
        // on red instead of dividing by it.
        if(itemsList.get(position).CustTarget>0){
            // Average sales as a share of target, passed to GlobalClass.round with 2; for example,
            // sales 30 against target 40 gives 30*100/40 = 75.0.
            double TarPercent = GlobalClass.round((itemsList.get(position).AverageSales * 100) / itemsList.get(position).CustTarget,2);
            viewHolder.tvPercent.setText(String.valueOf(TarPercent)+"%");
            // Colour bands: exactly 0.0 is red, above 0 up to 50 is dark orange, above 50 is
            // green; so 75.0 turns green and 25.0 dark orange.
            if (TarPercent == 0.0) {
                viewHolder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
            } else if (TarPercent > 0.0 && TarPercent <= 50.0) {
                viewHolder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkOrange));
            } else if (TarPercent > 50.0) {
                viewHolder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Green));
            }
        }else {
            viewHolder.tvPercent.setText("N/A");
            viewHolder.tvPercent.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
        }
        return view;
    }

    /**
     * Integer division, so column 7 with itemCounter 3 gives row 2; an itemCounter of 0 throws
     * ArithmeticException.
     */
    int getCellRowPos(int column, int itemCounter) {
        return column / itemCounter;
    }

    /**
     * Holds the row's seven TextViews so they are looked up once per inflated row.
     */
    static class ViewHolder {
        TextView tvProductName,tvUnity,tvTarget,tvDistStock,tvSales,tvDiff,tvPercent;
    }
}
