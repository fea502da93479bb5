/*
 * Supplies a single header row for the material listing, using the same
 * inventory_list_mat_only_row layout that InventoryMatItemsAdapter uses for its data rows. Eight
 * labels come from string resources: name, unit, price, quantity, in, out and current quantity,
 * and number. Each is drawn white on dark gray. A View_Holder stored on the view's tag keeps the
 * eight TextViews, so only text and colors are set when a row is reused.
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

public class InventoryHeaderMatItemsAdapter extends BaseAdapter {
    Context context;
    int columnsCount;
    LayoutInflater inflater;
    ImageView thumb_image;


    public InventoryHeaderMatItemsAdapter(Context context, int columns) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columnsCount = columns;
    }

    @Override
    public int getCount() {
        // Exactly one row; the header never depends on any data.
        return 1;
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
    public View getView(int position, View view, ViewGroup parent) {

        View_Holder holder;

        // Only a newly inflated row gets a holder. Every id looked up here must exist in
        // inventory_list_mat_only_row, since findViewById returns null for a missing id and the
        // later setText calls would then throw.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.inventory_list_mat_only_row, null);
            holder = new View_Holder();
            holder.tvName = (TextView) view.findViewById(R.id.tvMatName);
            holder.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
            holder.tvInQty = (TextView) view.findViewById(R.id.tvOutQty);
            holder.tvOutQty = (TextView) view.findViewById(R.id.tvInQty);
            holder.tvCurQty = (TextView) view.findViewById(R.id.tvCurQty);
            holder.tvNumber = (TextView) view.findViewById(R.id.tvMatNo);
            view.setTag(holder);

        } else {
            holder = (View_Holder) view.getTag();
        }

        // Labels and colors are reapplied on every call, so a recycled view always ends with the
        // same header text and white-on-dark-gray cells.
        holder.tvName.setText(R.string.name);
        holder.tvUnit.setText(R.string.unit);
        holder.tvPrice.setText(R.string.price);
        holder.tvQty.setText(R.string.qty);
        holder.tvInQty.setText(R.string.in_qty);
        holder.tvOutQty.setText(R.string.out_qty);
        holder.tvCurQty.setText(R.string.cur_qty);
        holder.tvNumber.setText(R.string.num);

        // All eight cells get the same pair of colors; the calls only set properties, so their
        // order between cells does not change the result.
        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvUnit.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvUnit.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvQty.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvInQty.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvInQty.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvOutQty.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvOutQty.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvCurQty.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvCurQty.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        // The number cell sets its background before its text color, unlike the others; the two
        // calls touch separate properties, so the order has no effect.
        holder.tvNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.White));

        return view;
    }

    int getCellRowPos(int pos, int colCount) {
        return pos / colCount;
    }

    /**
     * Holds the eight cells of one inflated row; it is private, so only this adapter reads it back
     * from the tag.
     */
    private static class View_Holder {
        TextView tvName;
        TextView tvUnit;
        TextView tvPrice;
        TextView tvQty;
        TextView tvInQty;
        TextView tvOutQty;
        TextView tvCurQty;
        TextView tvNumber;
    }
}
