/*
 * Fills a list with exactly one header row for the group listing: the name, quantity and number
 * labels from string resources, each drawn in white on dark gray. The row layout is inflated once,
 * and its three TextViews are kept in a View_Holder on the view's tag. A recycled row therefore
 * skips the lookups and only has its labels and colors set again.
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

public class InventoryHeaderGroupItemsAdapter extends BaseAdapter {
    Context context;
    int columnsCount;
    LayoutInflater inflater;
    ImageView thumb_image;


    public InventoryHeaderGroupItemsAdapter(Context context, int columns) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columnsCount = columns;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the data; the adapter holds no item list.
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

        // A null view means there is nothing to recycle, so the row is inflated with no parent and
        // its TextViews are cached. Otherwise the holder stored by an earlier call is read back
        // from the tag.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.inventory_list_group_only_row, null);
            holder = new View_Holder();
            holder.tvName = (TextView) view.findViewById(R.id.tvGroupName0);
            holder.tvQty = (TextView) view.findViewById(R.id.tvQtyOfGroup);
            holder.tvNumber = (TextView) view.findViewById(R.id.tvMatNo);
            view.setTag(holder);

        } else {
            holder = (View_Holder) view.getTag();
        }

        // Text and colors are set on every bind, not only after inflating, so a reused view always
        // ends up with the same header look.
        holder.tvName.setText(R.string.name);
        holder.tvQty.setText(R.string.qty);
        holder.tvNumber.setText(R.string.number);
        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvQty.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));
        holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.White));
        holder.tvNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.DarkGray));

        return view;
    }

    int getCellRowPos(int pos, int colCount) {
        return pos / colCount;
    }

    /**
     * Caches the row's three TextViews so findViewById runs once per inflated view rather than
     * once per bind.
     */
    static class View_Holder {
        TextView tvName;
        TextView tvNumber;
        TextView tvQty;
    }
}
