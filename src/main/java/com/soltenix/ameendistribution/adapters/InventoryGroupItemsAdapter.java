/*
 * Lists inventory groups as rows of number, name and quantity, each read as a string from a map in
 * the given list. getView inflates a row only when none is offered for reuse and caches its three
 * TextViews in the view tag. On every call it then writes the values and a fixed set of colours.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

import java.util.HashMap;
import java.util.List;

public class InventoryGroupItemsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ImageView thumb_image;
    int columnsCount;
    /**
     * Each map supplies the Name, Qty and Number strings shown in a row, and list order is display
     * order.
     */
    List<HashMap<String, String>> itemsList;

    public InventoryGroupItemsAdapter() {
    }

    public InventoryGroupItemsAdapter(Context context,List<HashMap<String, String>> items,int columnsCount) {
        super();
        this.context = context;
        this.itemsList = items;
        this.columnsCount=columnsCount;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View_Holder viewHolder = null;

        if (view == null) {
            view = this.inflater.inflate(R.layout.inventory_list_group_only_row, null);

            viewHolder = new View_Holder();
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvGroupName0);
            viewHolder.tvQty = (TextView) view.findViewById(R.id.tvQtyOfGroup);
            viewHolder.tvNum=(TextView)view.findViewById(R.id.tvMatNo);


            view.setTag(viewHolder);

        } else {
            // A reused row brings its cached holder back from the tag, so the lookups above run
            // once per inflated row.
            viewHolder = (View_Holder) view.getTag();

        }
        viewHolder.tvName.setText(itemsList.get(position).get("Name"));
        viewHolder.tvQty.setText(itemsList.get(position).get("Qty"));
        viewHolder.tvNum.setText(itemsList.get(position).get("Number"));

        // Black text on powder blue, white and light cyan for number, name and quantity is applied
        // again on every call, so reused rows always end up styled the same.
        viewHolder.tvNum.setTextColor(Color.BLACK);
        viewHolder.tvNum.setBackgroundColor(ContextCompat.getColor(context, R.color.PowderBlue));
        viewHolder.tvName.setTextColor(Color.BLACK);
        viewHolder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
        viewHolder.tvQty.setTextColor(Color.BLACK);
        viewHolder.tvQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightCyan));

        return view;
    }

    /**
     * Integer division, so column 7 with itemCounter 3 gives 2; an itemCounter of 0 throws
     * ArithmeticException.
     */
    int getCellRowPos(int column, int itemCounter) {
        return column / itemCounter;
    }

    /**
     * Holds the three TextViews of one inflated row.
     */
    private static class View_Holder {
        TextView tvName,tvQty,tvNum;
    }
}
