/*
 * Binds a list of string maps to rows of the bill_items_list_row layout, one map per row. Each row
 * reads fixed keys such as "Number", "MatGuid", "Qty", "Price", "Total", "Discount" and "VAT" and
 * puts each value straight into the matching TextView, with all texts shown in the Black colour
 * resource. Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs
 * only when a row is first inflated. The list is kept by reference and not copied, so the rows
 * reflect whatever the caller's list holds when they are bound.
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

import java.util.HashMap;
import java.util.List;

public class BillItemsAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map is one row and getCount is its size, so an empty list yields no rows.
     */
    List<HashMap<String, String>> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;
    int columnsCount;

    public BillItemsAdapter(Context context, List<HashMap<String, String>> itemsList,
                            int columns) {
        this.context = context;
        this.itemsList = itemsList;
        // The inflater is fetched once from the context's system services and reused for every row
        // inflated in getView.
        inflater = (LayoutInflater) this.context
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

        // A null convertView means no recycled row is available. In that case a fresh row is
        // inflated, its ten TextViews are looked up once and they are kept in a ViewHolder tag.
        // Otherwise the recycled row's tag already holds them.
        if (view == null) {
            // Inflating with a null parent means the root element's layout_ attributes are not
            // applied to the row.
            view = inflater.inflate(R.layout.bill_items_list_row, null);

            holder = new ViewHolder();
            holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            holder.tvMatName = (TextView) view.findViewById(R.id.tvMatName);
            holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvItemPriceTotal = (TextView) view.findViewById(R.id.tvItemPriceTotal);
            holder.tvUnity = (TextView) view.findViewById(R.id.tvUnity);
            holder.tvBonusQty = (TextView) view.findViewById(R.id.tvBonusQty);
            holder.tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            holder.tvVAT = (TextView) view.findViewById(R.id.tvVAT);
            holder.tvBonusUnity = (TextView) view.findViewById(R.id.tvBonusUnity);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // Every field is rewritten on each bind, because a recycled row still shows the text of
        // the position it last held. A key missing from the map gives null from HashMap.get.
        holder.tvNumber.setText(itemsList.get(position).get("Number"));
        holder.tvMatName.setText(itemsList.get(position).get("MatGuid"));
        holder.tvQty.setText(itemsList.get(position).get("Qty"));
        holder.tvPrice.setText(itemsList.get(position).get("Price"));
        holder.tvItemPriceTotal.setText(itemsList.get(position).get("Total"));
        holder.tvUnity.setText(itemsList.get(position).get("Unity"));
        holder.tvBonusUnity.setText(itemsList.get(position).get("BonusUnity"));
        holder.tvBonusQty.setText(itemsList.get(position).get("BonusQty"));
        holder.tvDiscount.setText(itemsList.get(position).get("Discount"));
        holder.tvVAT.setText(itemsList.get(position).get("VAT"));

        // The colour is resolved through ContextCompat.getColor, which works the same across API
        // levels; it is set again on every bind along with the text.
        holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvMatName.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvItemPriceTotal.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvUnity.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvBonusUnity.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvBonusQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvDiscount.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.tvVAT.setTextColor(ContextCompat.getColor(context, R.color.Black));

        return view;

    }
    /**
     * Gives the grid row of a cell by integer division. For example, position 7 with 3 columns
     * gives 7 / 3 = 2, the third row. A numCols of 0 throws ArithmeticException.
     */
    int getCellRowPos(int position, int numCols) {
        return position / numCols;
    }
    /**
     * Caches one row's TextViews so a recycled row needs no findViewById; one instance is stored
     * as the tag of each inflated row.
     */
    private static class ViewHolder {
        TextView tvNumber, tvMatName, tvQty, tvPrice, tvItemPriceTotal,
                tvUnity, tvBonusQty, tvDiscount, tvVAT, tvBonusUnity;
    }
}
