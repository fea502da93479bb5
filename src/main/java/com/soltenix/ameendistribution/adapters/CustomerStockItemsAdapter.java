/*
 * Shows stock items, one string map per row, in rows of customer_stock_item_list_row. Values are
 * read by the keys "Number", "Name", "CurrentQty" and "UnitName" and written as they are, with all
 * four texts forced to black. Row views are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

import java.util.HashMap;
import java.util.List;

public class CustomerStockItemsAdapter extends BaseAdapter {
    List<HashMap<String, String>> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;
    int columnsCount;

    /**
     * Only the inflater is taken from the activity; the activity itself is not kept in a field.
     */
    public CustomerStockItemsAdapter(Activity activity, List<HashMap<String, String>> itemsList,
                                     int columns) {
        this.itemsList = itemsList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columnsCount = columns;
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

        // A new row has its four TextViews looked up once and cached in the tag, and a recycled
        // row reuses that cache.
        if (view == null) {
            view = inflater.inflate(R.layout.customer_stock_item_list_row, null);

            holder = new ViewHolder();
            holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            holder.tvMatName = (TextView) view.findViewById(R.id.tvMatName);
            holder.tvCurrentQty = (TextView) view.findViewById(R.id.tvCurrentQty);
            holder.tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // Each value is rewritten on every bind so that a recycled row does not keep the text of
        // its earlier position.
        holder.tvNumber.setText(itemsList.get(position).get("Number"));
        holder.tvMatName.setText(itemsList.get(position).get("Name"));
        holder.tvCurrentQty.setText(itemsList.get(position).get("CurrentQty"));
        holder.tvUnitName.setText(itemsList.get(position).get("UnitName"));

        // Color.BLACK is a fixed ARGB constant, so no colour resource lookup is needed here.
        holder.tvNumber.setTextColor(Color.BLACK);
        holder.tvMatName.setTextColor(Color.BLACK);
        holder.tvCurrentQty.setTextColor(Color.BLACK);
        holder.tvUnitName.setTextColor(Color.BLACK);

        return view;
    }

    /**
     * Gives the grid row of a cell by integer division. For example, position 5 with 2 columns is
     * row 5 / 2 = 2. A numCols of 0 throws ArithmeticException.
     */
    int getCellRowPos(int position, int numCols) {
        return position / numCols;
    }

    static class ViewHolder {
        TextView tvNumber, tvMatName, tvCurrentQty, tvUnitName;
    }
}
